/*
 * Confirmation dialog for buying a plan or a bundle. The caller fills the seven product fields
 * through the setters before showing it. The view shows the name and price, and confirming starts
 * one of two background tasks. Each task sends a top-up GET, then an activation GET, then a
 * balance GET, and reads each reply as text; the first two replies are split on '|' into a status
 * and a detail. A loading dialog covers the wait, an OK or error dialog reports the result, and
 * the fields are saved as one string array so they survive recreation.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ConfirmFragment extends DialogFragment {

	/**
	 * Purchase parameters that both tasks read when they build their queries. Each is null until
	 * it is set or restored.
	 */
	private String myTeamId;
	private String srcMsisdn;
	private String dstMsisdn;
	private String productType;
	private String productName;
	private String productId;
	private String productPrice;

	public String getMyTeamId() {
		return myTeamId;
	}

	public void setMyTeamId(String myTeamId) {
		this.myTeamId = myTeamId;
	}

	public String getDstMsisdn() {
		return dstMsisdn;
	}

	public void setDstMsisdn(String dstMsisdn) {
		this.dstMsisdn = dstMsisdn;
	}

	public String getSrcMsisdn() {
		return srcMsisdn;
	}

	public void setSrcMsisdn(String srcMsisdn) {
		this.srcMsisdn = srcMsisdn;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null field into the text "null" before encoding, so the request
		// still goes out instead of throwing. A space encodes as '+', so "Plan 100" becomes
		// "Plan+100".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The order here is the index order onCreateView reads back: team id at 0 through price at
		// 6.
		outState.putStringArray("product", new String[] {myTeamId, srcMsisdn, dstMsisdn, productType,
				productName, productId, productPrice});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_confirm, container,
				false);
		// On recreation the fields come back from the saved array. A fresh dialog keeps whatever
		// the setters stored.
		if (savedInstanceState != null) {
			String[] saved = savedInstanceState.getStringArray("product");
			myTeamId = saved[0];
			srcMsisdn = saved[1];
			dstMsisdn = saved[2];
			productType = saved[3];
			productName = saved[4];
			productId = saved[5];
			productPrice = saved[6];
		}

		TextView txtProductName = (TextView) rootView
				.findViewById(R.id.txtConfProduct);
		TextView txtProductPrice = (TextView) rootView
				.findViewById(R.id.txtConfAmount);

		txtProductName.setText(productName);
		// The suffix ".00" is fixed, so a price of "150" shows as "Cargo total $150.00".
		txtProductPrice.setText("Cargo total $" + productPrice + ".00");

		Button btnConfirma = (Button) rootView.findViewById(R.id.btnContinuar);
		Button btnCancela = (Button) rootView.findViewById(R.id.btnCancelar);

		btnCancela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmFragment.this.dismiss();
			}
		});

		btnConfirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent activity is captured here so a task can later post the balance
				// subtitle to its action bar from the background thread.
				ConfirmFragment.this.dismiss();
				AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
				// Matching ignores case. A type other than "plan" or "bundle" only closes the
				// dialog, and a null type throws here.
				if (productType.equalsIgnoreCase("plan")) {
					PurchasePlanService pps = new PurchasePlanService();
					pps.setActParent(parentActivity);
					pps.execute();
				} else if (productType.equalsIgnoreCase("bundle")) {
					PurchaseBundleService pbs = new PurchaseBundleService();
					pbs.setActParent(parentActivity);
					pbs.execute();
				}
			}
		});

		return rootView;
	}

	/**
	 * Plan purchase task: shows the loading dialog, runs the three requests off the UI thread,
	 * then shows an OK or error dialog. detailedError carries the detail of the last reply that
	 * was parsed into the error dialog.
	 */
	private class PurchasePlanService extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Both result dialogs and the loading dialog are shown through this manager, which is
		 * taken when the task object is built.
		 */
		private FragmentManager fmbundle = getFragmentManager();
		private LoadingFragment lf = new LoadingFragment();
		private String detailedError;
		private AppCompatActivity actParent;

		public void setActParent(AppCompatActivity act) {
			this.actParent = act;
		}

		public PurchasePlanService() {
		}

		@Override
		protected void onPreExecute() {
			// onPostExecute dismisses this same loading instance, so every path through
			// doInBackground ends with it closed.
			lf.show(fmbundle, "Cargando");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			StringBuilder content = new StringBuilder();
			StringBuilder contentBundle = new StringBuilder();
			try {
				String line;
				// Every parameter is URL-encoded, so characters such as '&' or spaces in a product
				// name cannot split the query.
				URL urlTopup = new URL(
						"https://billing.example/Backend/Topup?src="
								+ encodeParam(srcMsisdn) + "&dst=" + encodeParam(dstMsisdn) + "&amount="
								+ encodeParam(productPrice) + "&tid=" + encodeParam(myTeamId) + "&opt="
								+ encodeParam(productName));
				Log.d(PurchasePlanService.class.getCanonicalName(),
						"https://billing.example/Backend/Topup?src="
								+ encodeParam(srcMsisdn) + "&dst=" + encodeParam(dstMsisdn) + "&amount="
								+ encodeParam(productPrice) + "&tid=" + encodeParam(myTeamId) + "&opt="
								+ encodeParam(productName));
				HttpURLConnection connectionTopup = (HttpURLConnection) urlTopup
						.openConnection();
				connectionTopup.setRequestMethod("GET");
				connectionTopup.setDoOutput(false);
				// The read timeout is 120000 ms, that is two minutes, to allow for slow top-up
				// replies. No connect timeout is set.
				connectionTopup.setReadTimeout(120000);
				connectionTopup.connect();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								connectionTopup.getInputStream()));
				// Lines are joined again with '\n', so the reply always ends in a newline that the
				// later trim calls remove before comparing.
				while ((line = reader.readLine()) != null) {
					content.append(line + "\n");
				}
				Log.d(PurchaseBundleService.class.getCanonicalName(),
						content.toString());
				// The reply is read as status|detail: for "OK|done\n", aux[0] is "OK" and aux[1]
				// is "done\n". A reply with no '|' makes aux[1] throw, and the outer catch turns
				// that into false.
				String[] aux = content.toString().split("\\|");
				detailedError = aux[1];

				String dnAux = dstMsisdn;
				// A destination shorter than 12 characters gets 52 put in front before it is
				// compared with the source, so a 10-digit destination becomes 12 characters.
				if (dstMsisdn.trim().length() < 12) {
					dnAux = "52" + dstMsisdn;
				}

				// When the adjusted destination equals the source, the top-up status is set to OK
				// whatever the server sent, and activation goes ahead.
				if (dnAux.trim().equalsIgnoreCase(srcMsisdn.trim())) {
					aux[0] = "OK";
				}

				if (aux[0].trim().equalsIgnoreCase("OK")) {
					// Activation sends the destination as it was given, without the 52 prefix,
					// together with the product id.
					URL urlBundle = new URL(
							"https://billing.example/Backend/ActivatePlan?dn="
									+ encodeParam(dstMsisdn) + "&id=" + encodeParam(productId));
					Log.d(PurchasePlanService.class.getCanonicalName(),
							"https://billing.example/Backend/ActivatePlan?dn="
									+ encodeParam(dstMsisdn) + "&id=" + encodeParam(productId));
					HttpURLConnection connectionBundle = (HttpURLConnection) urlBundle
							.openConnection();
					connectionBundle.setRequestMethod("GET");
					connectionBundle.setDoOutput(false);
					connectionBundle.setReadTimeout(120000);
					connectionBundle.connect();

					BufferedReader readerBundle = new BufferedReader(
							new InputStreamReader(
									connectionBundle.getInputStream()));
					while ((line = readerBundle.readLine()) != null) {
						contentBundle.append(line + "\n");
					}
					Log.d(PurchaseBundleService.class.getCanonicalName(),
							contentBundle.toString());
					// The activation reply is parsed the same way, and its detail replaces the
					// top-up detail in detailedError.
					String[] aux2 = contentBundle.toString().split("\\|");

					detailedError = aux2[1];

					// Only an OK activation counts as success. The balance lookup after it has its
					// own catch, which logs a failure, so the method still returns true.
					if (aux2[0].trim().equalsIgnoreCase("OK")) {
						try {
							URL urlBalance = new URL(
									"https://billing.example/Backend/GetBalance?dn="
											+ encodeParam(srcMsisdn));
							Log.d(PurchasePlanService.class.getCanonicalName(),
									"https://billing.example/Backend/GetBalance?dn="
											+ encodeParam(srcMsisdn));
							HttpURLConnection connectionBlanace = (HttpURLConnection) urlBalance
									.openConnection();
							connectionBlanace.setRequestMethod("GET");
							connectionBlanace.setDoOutput(false);
							// The balance read timeout is 60000 ms, half that of the two purchase
							// calls.
							connectionBlanace.setReadTimeout(60000);

							final StringBuilder contentBalance = new StringBuilder();

							connectionBlanace.connect();

							BufferedReader readerBalance = new BufferedReader(
									new InputStreamReader(
											connectionBlanace.getInputStream()));
							String lineBalance;
							while ((lineBalance = readerBalance.readLine()) != null) {
								contentBalance.append(lineBalance + "\n");
							}
							// The whole reply body becomes the balance text; trim removes the
							// trailing newline before it is shown.
							final String myBalance = contentBalance.toString();
							Log.d(PurchasePlanService.class.getCanonicalName(),
									contentBalance.toString());
							// Action bar changes must run on the UI thread, so the subtitle update
							// is posted to the activity.
							actParent.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									actParent
											.getSupportActionBar()
											.setSubtitle(
													"Mi saldo actual $"
															+ myBalance.trim());

								}
							});
						} catch (Exception e) {
							Log.e(PurchasePlanService.class.getCanonicalName(),
									String.valueOf(e.getLocalizedMessage()));
						}
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				// Any exception, such as a failed connection or a reply with no '|', ends as
				// false. detailedError keeps whatever was parsed before the failure, or null if
				// nothing was.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog closes first in both outcomes.
			lf.dismiss();
			if (result) {
				// Success shows the product name. Failure shows detailedError, which may be null.
				OkPlanFragment ofp = new OkPlanFragment();
				ofp.setProduct(productName);
				ofp.show(fmbundle, "PlanOk");
			} else {
				ErrorPlanFragment epg = new ErrorPlanFragment();
				epg.setDetails(detailedError);

				epg.show(fmbundle, "PlanError");
			}
		}
	}

	/**
	 * Bundle purchase task. It follows the same three-step flow and the same status rules as the
	 * plan task, but activation calls the bundle endpoint and the result dialogs use Bundle tags.
	 * It also logs the top-up URL length and any exception message.
	 */
	private class PurchaseBundleService extends AsyncTask<Void, Void, Boolean> {
		private FragmentManager fmbundle = getFragmentManager();
		private LoadingFragment lf = new LoadingFragment();
		private String detailedError;
		private AppCompatActivity actParent;

		public void setActParent(AppCompatActivity act) {
			this.actParent = act;
		}

		public PurchaseBundleService() {
		}

		@Override
		protected void onPreExecute() {
			lf.show(fmbundle, "Cargando");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			StringBuilder content = new StringBuilder();
			StringBuilder contentBundle = new StringBuilder();
			try {
				String line;
				// The top-up URL is built once so its length can be logged before the request is
				// sent.
				String tuURL = "https://billing.example/Backend/Topup?src="
						+ encodeParam(srcMsisdn)
						+ "&dst="
						+ encodeParam(dstMsisdn)
						+ "&amount="
						+ encodeParam(productPrice)
						+ "&tid="
						+ encodeParam(myTeamId)
						+ "&opt=" + encodeParam(productName);

				Log.d(PurchaseBundleService.class.getCanonicalName(),
						"URL lenght: " + tuURL.trim().length());

				// trim only strips whitespace at the ends. The encoded parameters hold no spaces,
				// since URLEncoder turns a space into '+'.
				URL urlTopup = new URL(tuURL.trim());

				HttpURLConnection connectionTopup = (HttpURLConnection) urlTopup
						.openConnection();
				connectionTopup.setRequestMethod("GET");
				connectionTopup.setDoOutput(false);
				connectionTopup.setReadTimeout(120000);
				connectionTopup.connect();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								connectionTopup.getInputStream()));
				while ((line = reader.readLine()) != null) {
					content.append(line + "\n");
				}
				Log.d(PurchaseBundleService.class.getCanonicalName(),
						content.toString());
				// Same status|detail split as the plan task. A reply with no '|' throws at aux[1]
				// and leads to false.
				String[] aux = content.toString().split("\\|");
				detailedError = aux[1];

				String dnAux = dstMsisdn;
				// Same 52-prefix rule as the plan task: a destination under 12 characters is
				// prefixed only for the comparison with the source.
				if (dstMsisdn.trim().length() < 12) {
					dnAux = "52" + dstMsisdn;
				}

				if (dnAux.trim().equalsIgnoreCase(srcMsisdn.trim())) {
					aux[0] = "OK";
				}

				if (aux[0].trim().equalsIgnoreCase("OK")) {
					// Activation calls the bundle endpoint with the unprefixed destination and the
					// product id.
					URL urlBundle = new URL(
							"https://billing.example/Backend/ActivateBundle?dn="
									+ encodeParam(dstMsisdn) + "&id=" + encodeParam(productId));
					Log.d(PurchaseBundleService.class.getCanonicalName(),
							"https://billing.example/Backend/ActivateBundle?dn="
									+ encodeParam(dstMsisdn) + "&id=" + encodeParam(productId));
					HttpURLConnection connectionBundle = (HttpURLConnection) urlBundle
							.openConnection();
					connectionBundle.setRequestMethod("GET");
					connectionBundle.setDoOutput(false);
					connectionBundle.setReadTimeout(120000);
					connectionBundle.connect();

					BufferedReader readerBundle = new BufferedReader(
							new InputStreamReader(
									connectionBundle.getInputStream()));
					while ((line = readerBundle.readLine()) != null) {
						contentBundle.append(line + "\n");
					}
					Log.d(PurchaseBundleService.class.getCanonicalName(),
							contentBundle.toString());
					String[] aux2 = contentBundle.toString().split("\\|");

					detailedError = aux2[1];

					// As in the plan task, only an OK activation returns true, and a failed
					// balance lookup is only logged.
					if (aux2[0].trim().equalsIgnoreCase("OK")) {
						try {
							URL urlBalance = new URL(
									"https://billing.example/Backend/GetBalance?dn="
											+ encodeParam(srcMsisdn));
							Log.d(PurchaseBundleService.class.getCanonicalName(),
									"https://billing.example/Backend/GetBalance?dn="
											+ encodeParam(srcMsisdn));
							HttpURLConnection connectionBlanace = (HttpURLConnection) urlBalance
									.openConnection();
							connectionBlanace.setRequestMethod("GET");
							connectionBlanace.setDoOutput(false);
							connectionBlanace.setReadTimeout(60000);

							final StringBuilder contentBalance = new StringBuilder();

							connectionBlanace.connect();

							BufferedReader readerBalance = new BufferedReader(
									new InputStreamReader(
											connectionBlanace.getInputStream()));
							String lineBalance;
							while ((lineBalance = readerBalance.readLine()) != null) {
								contentBalance.append(lineBalance + "\n");
							}
							final String myBalance = contentBalance.toString();
							Log.d(PurchaseBundleService.class.getCanonicalName(),
									contentBalance.toString());
							actParent.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									actParent
											.getSupportActionBar()
											.setSubtitle(
													"Mi saldo actual $"
															+ myBalance.trim());

								}
							});
						} catch (Exception e) {
							Log.e(PurchaseBundleService.class.getCanonicalName(),
									String.valueOf(e.getLocalizedMessage()));
						}
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				// This task logs the exception message before returning false; the plan task
				// returns without logging.
				Log.d(PurchaseBundleService.class.getCanonicalName(),
						String.valueOf(e.getLocalizedMessage()));
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			lf.dismiss();
			if (result) {
				OkPlanFragment ofp = new OkPlanFragment();
				ofp.setProduct(productName);

				// Plans and bundles share the same OK dialog; only the tag differs.
				ofp.show(fmbundle, "BundleOk");
			} else {
				ErrorPlanFragment epg = new ErrorPlanFragment();
				epg.setDetails(detailedError);

				epg.show(fmbundle, "BundleError");
			}
		}
	}
}
