package mx.valmevan.flashmanagerv2;

/**
 * Un plan o paquete Flash Mobile, tal como lo regresan GetPlans y GetBundles: id|nombre|monto.
 */
public class FlashProduct {
	private String id;
	private String name;
	private String amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
