package mx.valmevan.flashmanagerv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import layout.TopupFragment;

/**
 * Un componente heredando su base de TextView, usado desde el layout principal a fin de que
 * la apariencia se mantenga particular a las ligas que despliega. Este componente tomara la
 * actividad en la que fue creado para abrir el fragment de TopUp en el contenido principal.
 */
@SuppressLint("AppCompatCustomView")
public class TopupLink extends TextView {
	/**
	 * The hosting activity must contain R.id.fragment_content for the click to work.
	 */
	private Activity currentActivity;
	private String msisdn, teamId;

	/**
	 * topUpDN becomes the requested number in the new fragment, and all three values are fixed at
	 * construction.
	 */
	public TopupLink(final Activity curActivity, final String myMSISDN, final String myTeamId, final String topUpDN) {
		super(curActivity);
		currentActivity = curActivity;
		this.msisdn = myMSISDN;
		this.teamId = myTeamId;

		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentManager fm = currentActivity.getFragmentManager();
				final TopupFragment tuf = new TopupFragment();
				tuf.setMyMSISDN(msisdn);
				tuf.setMyTeamId(teamId);
				tuf.setRequestedMsisdn(topUpDN);
				// This replaces whatever fills fragment_content without adding to the back stack.
				fm.beginTransaction().replace(R.id.fragment_content, tuf).commit();
			}
		});
	}
}
