/*
 * A plain mutable holder filled only through setters. Each getter returns the field as last set,
 * or null if it was never set.
 */
package mx.valmevan.flashmanagerv2;

/**
 * Datos del BL que regresa GetMyFlash2 al iniciar sesion, o el error del intento.
 */
public class LoginResult {
	/**
	 * No value is checked or converted; every field keeps exactly the String it was given.
	 */
	private String teamId;
	private String msisdn;
	private String webalias;
	private String name;
	private String emailBL;
	private String fotografia;
	/**
	 * result and description have setters but no getters in this class.
	 */
	private String result;
	private String description;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getWebalias() {
		return webalias;
	}

	public void setWebalias(String webalias) {
		this.webalias = webalias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailBL() {
		return emailBL;
	}

	public void setEmailBL(String emailBL) {
		this.emailBL = emailBL;
	}

	public String getFotografia() {
		return fotografia;
	}

	public void setFotografia(String fotografia) {
		this.fotografia = fotografia;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
