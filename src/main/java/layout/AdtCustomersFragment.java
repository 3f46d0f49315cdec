/*
 * Loads and shows a team's customer list. When the view is created, a background task shows a
 * loading dialog and requests a newline-separated, pipe-delimited text body from a remote endpoint
 * for the team id set earlier. It then dismisses the dialog and builds views for each record that
 * has at least seven fields. Each such record becomes two rows appended to a dynamic container: a
 * status icon beside the account details, then a three-column strip of plan, account status and a
 * blank column. setTeamId must be called before onCreateView, because the task reads teamId when
 * it builds the URL, and a null id is concatenated as the text "null".
 */
package layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.R;

public class AdtCustomersFragment extends Fragment
{    
    /**
     * Container from the inflated layout that receives every customer row; set in onCreateView and
     * filled in onPostExecute, so it always belongs to the most recently created view.
     */
    private LinearLayout llCustomer;
    private List<String> customerList;
    /**
     * Appended to the query string as is, with no encoding, when doInBackground runs.
     */
    private String teamId;
    /**
     * A new task is created and started on every onCreateView, because an AsyncTask instance can
     * be executed only once.
     */
    private GetMyAdtCustomersService myAdtCustomersService;
    
    public void setTeamId(String tid)
    {
    	teamId = tid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_adt_customer, container, false);

        llCustomer = (LinearLayout) rootView.findViewById(R.id.AdtCustomersDynamicList);

        customerList = new ArrayList<String>();
        
        // Recreating the view fetches the list again rather than reusing earlier results, since
        // rows go into the freshly inflated container.
        myAdtCustomersService = new GetMyAdtCustomersService();
        myAdtCustomersService.execute();

        return rootView;
    }
    
    /**
     * Non-static inner class, so it uses the fragment's fields, getFragmentManager and getActivity
     * directly.
     */
    private class GetMyAdtCustomersService extends AsyncTask<Void,Void,Boolean>
	{
		/**
		 * Whole response body, with each line ending in "\n"; assigned only on the success path.
		 */
		private String myCustomersResponse;
		/**
		 * Fetched when the task is constructed in onCreateView, and used to show the dialog in
		 * onPreExecute.
		 */
		private FragmentManager fmbs  = getFragmentManager();
		private LoadingFragment lf = new LoadingFragment();
		
		public GetMyAdtCustomersService()
		{
			
		}
	       
        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute()
        {
			//Abrir popup de Loading
			lf.show(fmbs,"Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) 
        {
        	boolean success;
        	URL url;
			
			String outputApiResponse = "";
			
        	StringBuilder builder = new StringBuilder();
			
		    try 
	    	{
		    	url = new URL("https://mymanager.example/FlashManagerBE/GetAdtCustomers?tid=" + teamId);
		    	
		    	Log.d(CustomersFragment.class.getCanonicalName(),"https://mymanager.example/FlashManagerBE/GetAdtCustomers?tid=" + teamId);
	    		
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	    		connection.setDoOutput(false);
	    		// Read timeout of 120000 ms, which is two minutes; no connect timeout is set.
	    		connection.setReadTimeout(120000);
	    		connection.connect();
				// HttpURLConnection throws an IOException here for error status codes, which sends
				// control to the catch below with success false.
				BufferedReader apiResponse = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while((outputApiResponse = apiResponse.readLine()) != null) 
				{
		        	// readLine strips line terminators, so "\n" is added back for the split in
		        	// onPostExecute; a body "a|b" then "c|d" becomes "a|b\nc|d\n".
		        	builder.append(outputApiResponse+"\n");
				}
				apiResponse.close();
				connection.disconnect();
		    	Log.d(GetMyAdtCustomersService.class.getCanonicalName(), builder.toString());
	    		
	    		myCustomersResponse = builder.toString();
	    		success = true;
    		}
	    	catch(MalformedURLException e) 
	    	{
	    		// MalformedURLException is a subclass of IOException, so this catch must stay
	    		// before the IOException one to be reached.
	    		success = false;
	    	}
	    	catch(IOException e) 
	    	{
	    		Log.e(GetMyAdtCustomersService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
	    		success = false;
	    	}
		    // Handed to onPostExecute on the UI thread; false means nothing is drawn.
		    return success;	    	
        }
        
        @Override
        protected void onPostExecute(final Boolean result) 
        {
        	//cerrar popup
        	lf.dismiss();
        	// The dialog is dismissed first, then drawing stops if the fragment is no longer
        	// attached, since every view below needs the activity as its context.
        	if (getActivity() == null) return;
        	
        	if(result)
        	{
        		// split drops trailing empty strings, so the final "\n" adds no empty record:
        		// "a\nb\n" gives ["a","b"].
        		String[] customerRecords=myCustomersResponse.split("\n");
            	
        		for(String record : customerRecords)
        		{
        			// Limit -1 keeps trailing empty fields: "1|N|P|ACTIVO|D||" gives 7 fields
        			// instead of 5, so it passes the length check.
        			String[] cRecord=record.split("\\|", -1);
        			// Indices up to 6 are read below, so shorter records are skipped instead of
        			// throwing.
        			if (cRecord.length < 7) continue;

        			// First row of a record: the icon column, then the account text column.
        			LinearLayout llCusDetail = new LinearLayout(getActivity());
    				llCusDetail.setOrientation(LinearLayout.HORIZONTAL);
    				llCusDetail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    				llCusDetail.setWeightSum(3);
        			
        			LinearLayout llCusImg = new LinearLayout(getActivity());
    				llCusImg.setOrientation(LinearLayout.VERTICAL);
    				llCusImg.setWeightSum(1);
    				llCusImg.setPadding(15, 30, 45, 30);
    				ImageView cusImg = new ImageView(getActivity());
    				// Trimmed, case-insensitive exact match: " activo " picks the first drawable,
    				// while "INACTIVO" or an empty field picks the other.
    				if(cRecord[3].trim().toUpperCase().equalsIgnoreCase("ACTIVO"))
					{
    					cusImg.setBackgroundResource(R.drawable.adtcovok);
					}
    				else
    				{
    					cusImg.setBackgroundResource(R.drawable.adtcovnok);
    				}
    				cusImg.setPadding(15, 30, 45, 30);
    				llCusImg.addView(cusImg);
    				llCusDetail.addView(llCusImg);
    	
    				LinearLayout llCusAcc = new LinearLayout(getActivity());
    				llCusAcc.setOrientation(LinearLayout.VERTICAL);
    				llCusAcc.setWeightSum(1);
    				llCusAcc.setPadding(15, 30, 45, 30);
    				TextView txtLblAccount = new TextView(getActivity());
    				// Field 1 is the bold heading; field 0 is the account, field 6 the customer
    				// id, and field 4 the activation date, which is shown untrimmed.
    				txtLblAccount.setText(cRecord[1].trim().toUpperCase());
    				txtLblAccount.setTextSize(16);
    				txtLblAccount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    				txtLblAccount.setTypeface(null, Typeface.BOLD);
    				llCusAcc.addView(txtLblAccount);
    				TextView txtDataAccout= new TextView(getActivity());
    				txtDataAccout.setText("Cuenta: "+cRecord[0].trim());
    				txtDataAccout.setTextSize(16);
    				llCusAcc.addView(txtDataAccout);
    				TextView txtDataCusid = new TextView(getActivity());
    				txtDataCusid.setText("Id Cliente: "+cRecord[6].trim());
    				txtDataCusid.setTextSize(16);
    				llCusAcc.addView(txtDataCusid);
    				TextView txtLblFechaAct = new TextView(getActivity());
    				txtLblFechaAct.setText("Fecha de Activación: "+cRecord[4]);
    				txtLblFechaAct.setTextSize(16);
    				llCusAcc.addView(txtLblFechaAct);
    				llCusDetail.addView(llCusAcc);
    				// The first row is added before the second is built, so each record's two rows
    				// appear together and in order.
    				llCustomer.addView(llCusDetail);
    				
    				// Second row: three vertical columns, each holding a purple header, a grey
    				// value cell and an invisible spacer cell.
    				LinearLayout llCusInfo = new LinearLayout(getActivity());
    				llCusInfo.setOrientation(LinearLayout.HORIZONTAL);
    				llCusInfo.setWeightSum(3);
    				
    				LinearLayout llCusPlanLbl = new LinearLayout(getActivity());
    				llCusPlanLbl.setOrientation(LinearLayout.VERTICAL);
    				llCusPlanLbl.setWeightSum(3);
    				TextView txtViewLblPlan = new TextView(getActivity());
    				txtViewLblPlan.setText("Plan Contratado");
    				txtViewLblPlan.setBackgroundColor(Color.parseColor("#5900b3"));
    				txtViewLblPlan.setGravity(Gravity.CENTER);
    				txtViewLblPlan.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblPlan.setPadding(5, 25, 55, 20);
    				txtViewLblPlan.setTypeface(null, Typeface.BOLD);
    				llCusPlanLbl.addView(txtViewLblPlan);
    				String planName;
    				// Tests run in order and the first match wins: "HIBRIDO SS" has "HIBRI", so it
    				// becomes KIT DUAL before the SS test; any text containing "IP" becomes KIT
    				// IP; anything unmatched becomes PLAN ADT.
    				if(cRecord[2].trim().toUpperCase().contains("IP"))
    				{
    					planName="KIT IP";
    				}
    				else if(cRecord[2].trim().toUpperCase().contains("DUAL") || cRecord[2].trim().toUpperCase().contains("HIBRI"))
    				{
    					planName="KIT DUAL";
    				}
    				else if(cRecord[2].trim().toUpperCase().contains("SOBRE"))
    				{
    					planName="KIT SOBREPONER";
    				}
    				else if(cRecord[2].trim().toUpperCase().contains("SS") || cRecord[2].trim().toUpperCase().contains("SMART SECURITY"))
    				{
    					planName="SMART SECURITY IMG";
    				}
    				else
    				{
    					planName="PLAN ADT";
    				}
    				TextView txtViewDataPlan = new TextView(getActivity());
    				txtViewDataPlan.setText(planName);
    				txtViewDataPlan.setBackgroundColor(Color.parseColor("#f2f2f2"));
    				txtViewDataPlan.setGravity(Gravity.CENTER);
    				txtViewDataPlan.setTextColor(Color.parseColor("#000000"));
    				txtViewDataPlan.setPadding(5, 25, 55, 20);
    				txtViewDataPlan.setTypeface(null, Typeface.BOLD);
    				llCusPlanLbl.addView(txtViewDataPlan);
    				// Repeats the header text in white on white, so it takes the header's height
    				// as a blank gap below the value.
    				TextView txtViewLblPlanSeparador = new TextView(getActivity());
    				txtViewLblPlanSeparador.setText("Plan Contratado");
    				txtViewLblPlanSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
    				txtViewLblPlanSeparador.setGravity(Gravity.CENTER);
    				txtViewLblPlanSeparador.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblPlanSeparador.setPadding(5, 25, 55, 20);
    				txtViewLblPlanSeparador.setTypeface(null, Typeface.BOLD);
    				llCusPlanLbl.addView(txtViewLblPlanSeparador);
    				llCusInfo.addView(llCusPlanLbl);
    				
    				LinearLayout llCusEstadoLbl = new LinearLayout(getActivity());
    				llCusEstadoLbl.setOrientation(LinearLayout.VERTICAL);
    				llCusEstadoLbl.setWeightSum(3);
    				TextView txtViewLblEstadoCuenta = new TextView(getActivity());
    				txtViewLblEstadoCuenta.setText("Estado de la Cuenta");
    				txtViewLblEstadoCuenta.setBackgroundColor(Color.parseColor("#5900b3"));
    				txtViewLblEstadoCuenta.setGravity(Gravity.CENTER);
    				txtViewLblEstadoCuenta.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblEstadoCuenta.setPadding(5, 25, 55, 20);
    				txtViewLblEstadoCuenta.setTypeface(null, Typeface.BOLD);
    				llCusEstadoLbl.addView(txtViewLblEstadoCuenta);
    				TextView txtViewDataEstadoCuenta = new TextView(getActivity());
    				// Raw status field, not trimmed, unlike the icon test above.
    				txtViewDataEstadoCuenta.setText(cRecord[3]);
    				txtViewDataEstadoCuenta.setBackgroundColor(Color.parseColor("#f2f2f2"));
    				txtViewDataEstadoCuenta.setGravity(Gravity.CENTER);
    				txtViewDataEstadoCuenta.setTextColor(Color.parseColor("#000000"));
    				txtViewDataEstadoCuenta.setPadding(5, 25, 55, 20);
    				txtViewDataEstadoCuenta.setTypeface(null, Typeface.BOLD);
    				llCusEstadoLbl.addView(txtViewDataEstadoCuenta);
    				TextView txtViewLblEstadoCuentaSeparador = new TextView(getActivity());
    				txtViewLblEstadoCuentaSeparador.setText("Estado de la Cuenta");
    				txtViewLblEstadoCuentaSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
    				txtViewLblEstadoCuentaSeparador.setGravity(Gravity.CENTER);
    				txtViewLblEstadoCuentaSeparador.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblEstadoCuentaSeparador.setPadding(5, 25, 55, 20);
    				txtViewLblEstadoCuentaSeparador.setTypeface(null, Typeface.BOLD);
    				llCusEstadoLbl.addView(txtViewLblEstadoCuentaSeparador);
    				llCusInfo.addView(llCusEstadoLbl);
    				
    				LinearLayout llCusIconLbl = new LinearLayout(getActivity());
    				llCusIconLbl.setOrientation(LinearLayout.VERTICAL);
    				llCusIconLbl.setWeightSum(3);
    				TextView txtViewLblIcon = new TextView(getActivity());
    				// Spaces give the third column height and width like the others while showing
    				// no text.
    				txtViewLblIcon.setText("                    ");
    				txtViewLblIcon.setBackgroundColor(Color.parseColor("#5900b3"));
    				txtViewLblIcon.setGravity(Gravity.CENTER);
    				txtViewLblIcon.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblIcon.setPadding(5, 25, 55, 20);
    				txtViewLblIcon.setTypeface(null, Typeface.BOLD);
    				llCusIconLbl.addView(txtViewLblIcon);
    				TextView txtViewDataIcon = new TextView(getActivity());
    				txtViewDataIcon.setText("                    ");
    				txtViewDataIcon.setBackgroundColor(Color.parseColor("#f2f2f2"));
    				txtViewDataIcon.setGravity(Gravity.CENTER);
    				txtViewDataIcon.setTextColor(Color.parseColor("#000000"));
    				txtViewDataIcon.setPadding(5, 25, 55, 20);
    				txtViewDataIcon.setTypeface(null, Typeface.BOLD);
    				llCusIconLbl.addView(txtViewDataIcon);
    				TextView txtViewLblIconSeparador = new TextView(getActivity());
    				txtViewLblIconSeparador.setText("                    ");
    				txtViewLblIconSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
    				txtViewLblIconSeparador.setGravity(Gravity.CENTER);
    				txtViewLblIconSeparador.setTextColor(Color.parseColor("#ffffff"));
    				txtViewLblIconSeparador.setPadding(5, 25, 55, 20);
    				txtViewLblIconSeparador.setTypeface(null, Typeface.BOLD);
    				llCusIconLbl.addView(txtViewLblIconSeparador);
    				llCusInfo.addView(llCusIconLbl);
    				
    				// Appended after the first row, completing this record before the loop moves
    				// on.
    				llCustomer.addView(llCusInfo);
        		}
        	}
        }
	}//End Class GetMyAdtCustomersService
}//End Class AdtCustomersFragment
