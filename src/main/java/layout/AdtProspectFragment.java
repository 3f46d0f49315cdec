/*
 * Fetches one team's prospect records from a backend over HTTP and shows each record as two rows
 * of views built in code inside a container from the inflated layout. onCreateView starts the
 * background task right away, and the task reads teamId when it runs, so setTeamId has to be
 * called before the fragment's view is created. The task shows a loading dialog and reads the
 * whole response as newline-separated text off the UI thread. Back on the UI thread, it splits
 * that text into records and pipe-separated fields and appends the rows to llProspect. Status,
 * plan and install-date fields are mapped to an icon, a short plan label and an N/D fallback.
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

/**
 * Shows the prospect list for the team set through setTeamId, filling it each time its view is
 * created.
 */
public class AdtProspectFragment extends Fragment {

    /**
     * Sent as the tid query parameter; if it was never set, the URL is built with the text "null".
     */
    private String teamId;
    private List<String> customerList;
    /**
     * Target container; every record adds two children here, a detail row and then an info row.
     */
    private LinearLayout llProspect;

    /**
     * Held so the running task can be reached; a new instance is made per view creation because an
     * AsyncTask can run only once.
     */
    private GetMyAdtProspectsService prospectsService;


    /**
     * Must run before onCreateView, because that is where the fetch starts.
     */
    public void setTeamId(String tid){
        this.teamId= tid;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, keeps the dynamic list container and starts the fetch; rows are added
     * later in onPostExecute, so the view is returned empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_adt_prospect, container, false);


        llProspect = (LinearLayout) rootView.findViewById(R.id.AdtProspectsDynamicList);
        customerList = new ArrayList<String>();

        // The task's field initializers call getFragmentManager now, so the fragment must already
        // be attached when this runs.
        prospectsService = new GetMyAdtProspectsService();
        prospectsService.execute();

        return rootView;
    }


    /**
     * Fetch and render task: doInBackground only fills myCustomersResponse, and onPostExecute
     * parses it and builds views, since views may only be touched on the UI thread.
     */
    private class GetMyAdtProspectsService extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written in the background and read in onPostExecute; it stays empty when the request
         * fails.
         */
        private String myCustomersResponse="";

        /**
         * Captured when the task is constructed and used to show the loading dialog; dismiss in
         * onPostExecute uses the same dialog instance.
         */
        private FragmentManager fmbs = getFragmentManager();
        private LoadingFragment lf = new LoadingFragment();

        public GetMyAdtProspectsService() {
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up while the request runs.
         */
        protected void onPreExecute() {
            lf.show(fmbs, "Cargando");
        }

        /**
         * Returns true only after the whole body has been read; a malformed URL or any I/O error,
         * including the timeout, returns false and nothing is rendered.
         */
        protected Boolean doInBackground(Void... ig) {
            boolean bResponse= true;

            StringBuilder content= new StringBuilder();


            try{
                URL url = new URL("https://backend.example/FlashManagerBE/GetAdtProspects?tid="+teamId);
                Log.d(CustomersFragment.class.getCanonicalName(), "https://backend.example/FlashManagerBE/GetAdtProspects?tid="+teamId);
                HttpURLConnection connection=(HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                // 120000 ms means a blocked read gives up after two minutes with an IOException.
                connection.setReadTimeout(120000);
                connection.connect();

                // Uses the platform default charset for decoding, so accented text depends on the
                // server sending that encoding.
                BufferedReader reader = new BufferedReader( new InputStreamReader(connection.getInputStream()));

                String line = null;

                // readLine drops line endings, so each line gets a newline back; onPostExecute
                // splits on that newline to recover the records.
                while( (line = reader.readLine()) != null ){
                    content.append(line+"\n");
                }
                reader.close();
                connection.disconnect();

                Log.d(GetMyAdtProspectsService.class.getCanonicalName(), content.toString());

                myCustomersResponse = content.toString();
                bResponse= true;
            }catch(MalformedURLException mue){
                bResponse = false;
            }catch(IOException ioe){
                // String.valueOf guards against a null message, which Log.e would not accept as
                // the text.
                Log.e(GetMyAdtProspectsService.class.getCanonicalName(), String.valueOf(ioe.getLocalizedMessage()));
                bResponse = false;
            }
            return bResponse;

        }

        /**
         * Runs on the UI thread; the dialog is dismissed before the activity check so it closes
         * even when nothing is drawn.
         */
        protected void onPostExecute(Boolean result) {
            lf.dismiss();
            // Without an activity there is no Context for the new views, so rendering stops here.
            if (getActivity() == null) return;

            if(result){
                // A trailing newline produces no extra empty element, because split drops trailing
                // empty strings.
                String [] customerRecords = myCustomersResponse.split("\n");

                for(String record: customerRecords){
                    // The -1 limit keeps trailing empty fields, so "a|b|c|d|e|f|g|" gives 8 fields
                    // with an empty install date instead of 7.
                    String [] pRecord = record.split("\\|", -1);
                    // Fields 0 to 7 are read below, so shorter lines such as blanks or error text
                    // are skipped instead of throwing.
                    if (pRecord.length < 8) continue;

                    //El principal
                    LinearLayout llCusDetail= new LinearLayout(getActivity());
                    llCusDetail.setOrientation(LinearLayout.HORIZONTAL);
                    llCusDetail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //Lado izquierdo columna 1

                    //Solo para el icono
                    LinearLayout llCusImg = new LinearLayout(getActivity());
                    // Left column holding only the status icon.
                    llCusImg.setOrientation(LinearLayout.VERTICAL);
                    llCusImg.setWeightSum(1);
                    llCusImg.setPadding(15, 30, 45, 30);


                    ImageView cusImg = new ImageView(getActivity());

                    // Field 4 is the status, compared without case after trimming; a value
                    // matching none of the three known texts gets the fallback icon.
                    if(pRecord[4].trim().toUpperCase().equalsIgnoreCase("SOLICITUD INGRESADA")){
                        cusImg.setBackgroundResource(R.drawable.addprospect);
                    }else if(pRecord[4].trim().toUpperCase().equalsIgnoreCase("SOLICITUD RECHAZADA")){
                        cusImg.setBackgroundResource(R.drawable.rejectedprospect);
                    }else if(pRecord[4].trim().toUpperCase().equalsIgnoreCase("INSTALACION AGENDADA")){
                        cusImg.setBackgroundResource(R.drawable.agendada);
                    }else{
                        cusImg.setBackgroundResource(R.drawable.pendiente);
                    }


                    cusImg.setPadding(15, 30, 45, 30);
                    llCusImg.addView(cusImg);

                    llCusDetail.addView(llCusImg);

                    // Middle column: field 2 as a bold uppercase heading, then field 0 as the
                    // account and field 1 as the client id.
                    LinearLayout llCusAcc = new LinearLayout(getActivity());
                    llCusAcc.setOrientation(LinearLayout.VERTICAL);
                    llCusAcc.setWeightSum(1);


                    llCusAcc.setPadding(15,30,45,30);

                    TextView txtLblAccount= new TextView(getActivity());
                    txtLblAccount.setText(pRecord[2].trim().toUpperCase());
                    txtLblAccount.setTextSize(16);
                    txtLblAccount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    //Cambiamos el tipo de letras
                    txtLblAccount.setTypeface(null, Typeface.BOLD);
                    llCusAcc.addView(txtLblAccount);

                    TextView txtDataAccout = new TextView(getActivity());
                    txtDataAccout.setText("Cuenta: "+pRecord[0].trim());
                    txtDataAccout.setTextSize(16);
                    llCusAcc.addView(txtDataAccout);

                    TextView txtDataCusid = new TextView(getActivity());

                    // The backend sends the literal word NULL for a missing id, in any case, and
                    // it is shown as N/D.
                    if(pRecord[1].trim().toUpperCase().equalsIgnoreCase("NULL")){
                        txtDataCusid.setText("Id Cliente: N/D");
                    }else{
                        txtDataCusid.setText("Id Cliente: "+pRecord[1].trim());
                    }
                    txtDataCusid.setTextSize(16);
                    llCusAcc.addView(txtDataCusid);

                    //Poner el formato del plan
                    String formatedPlan= "PLAN ADT";

                    // Checks run in order and the first match wins: "KIT IP DUAL" yields KIT IP,
                    // "HIBRIDO" yields KIT DUAL, and a plan matching none of them keeps PLAN ADT.
                    if(pRecord[3].trim().toUpperCase().contains("IP")){
                        formatedPlan = "KIT IP";
                    }else if(pRecord[3].trim().toUpperCase().contains("DUAL") || pRecord[3].trim().toUpperCase().contains("HIBRI")){
                        formatedPlan = "KIT DUAL";
                    }else if(pRecord[3].trim().toUpperCase().contains("SOBRE")){
                        formatedPlan = "KIT SOBREPONER";
                    }else if(pRecord[3].trim().toUpperCase().contains("SS") ||  pRecord[3].trim().toUpperCase().contains("SMART SECURITY")){
                        formatedPlan = "SMART SECURITY IMG";
                    }

                    // Shows the plan label derived above, not the raw field 3.
                    TextView txtLblFechaAct= new TextView(getActivity());
                    txtLblFechaAct.setText("Plan Contratado: "+formatedPlan);
                    txtLblFechaAct.setTextSize(16);
                    llCusAcc.addView(txtLblFechaAct);

                    //Agregamos todo al primero
                    llCusDetail.addView(llCusAcc);

                    // Second row under the detail row, with two vertical columns: sale date with
                    // status, and install date with description.
                    LinearLayout llCusInfo = new LinearLayout(getActivity());
                    llCusInfo.setOrientation(LinearLayout.HORIZONTAL);
                    llCusInfo.setWeightSum(3);

                    //Agregamos la columna de Fecha de Venta
                    LinearLayout llCusFechaVenta = new LinearLayout(getActivity());
                    llCusFechaVenta.setOrientation(LinearLayout.VERTICAL);
                    llCusFechaVenta.setWeightSum(3);

                    TextView txtViewLblFV= new TextView(getActivity());
                    txtViewLblFV.setText("Fecha de Venta");
                    txtViewLblFV.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblFV.setGravity(Gravity.CENTER);
                    txtViewLblFV.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFV.setPadding(5, 25, 55, 20);
                    txtViewLblFV.setTypeface(null, Typeface.BOLD);
                    llCusFechaVenta.addView(txtViewLblFV);

                    TextView txtViewDataFV= new TextView(getActivity());
                    // Field 6 is shown as sent, with no NULL check unlike fields 1 and 7.
                    txtViewDataFV.setText(pRecord[6].trim());
                    txtViewDataFV.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataFV.setGravity(Gravity.CENTER);
                    txtViewDataFV.setTextColor(Color.parseColor("#000000"));
                    txtViewDataFV.setPadding(5, 25, 55, 20);
                    txtViewDataFV.setTypeface(null, Typeface.BOLD);
                    llCusFechaVenta.addView(txtViewDataFV);

                    TextView txtViewLblFVEstado= new TextView(getActivity());
                    txtViewLblFVEstado.setText("Estado de Cuenta");
                    txtViewLblFVEstado.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblFVEstado.setGravity(Gravity.CENTER);
                    txtViewLblFVEstado.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFVEstado.setPadding(5, 25, 55, 20);
                    txtViewLblFVEstado.setTypeface(null, Typeface.BOLD);
                    llCusFechaVenta.addView(txtViewLblFVEstado);

                    TextView txtViewDataFVEstado= new TextView(getActivity());
                    // The status from field 4 is shown here as text as well as through the icon.
                    txtViewDataFVEstado.setText(pRecord[4].trim().toUpperCase());
                    txtViewDataFVEstado.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataFVEstado.setGravity(Gravity.CENTER);
                    txtViewDataFVEstado.setTextColor(Color.parseColor("#000000"));
                    txtViewDataFVEstado.setPadding(5, 25, 55, 20);
                    txtViewDataFVEstado.setTypeface(null, Typeface.BOLD);
                    llCusFechaVenta.addView(txtViewDataFVEstado);

                    // White text on a white background, so it shows nothing but takes the height
                    // of one padded cell and spaces this row from the next record.
                    TextView txtViewLblFVSeparador= new TextView(getActivity());

                    txtViewLblFVSeparador.setText("Estado de Cuenta");
                    txtViewLblFVSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtViewLblFVSeparador.setGravity(Gravity.CENTER);
                    txtViewLblFVSeparador.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFVSeparador.setPadding(5, 25, 55, 20);
                    txtViewLblFVSeparador.setTypeface(null, Typeface.BOLD);
                    llCusFechaVenta.addView(txtViewLblFVSeparador);

                    //Agregar el la columna en el principal
                    llCusInfo.addView(llCusFechaVenta);


                    // Column for install date and description, styled the same way as the
                    // sale-date column.
                    LinearLayout llCusFechaInst = new LinearLayout(getActivity());
                    llCusFechaInst.setOrientation(LinearLayout.VERTICAL);
                    llCusFechaInst.setWeightSum(3);

                    TextView txtViewLblFI= new TextView(getActivity());
                    txtViewLblFI.setText("Fecha de Instalación");
                    txtViewLblFI.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblFI.setGravity(Gravity.CENTER);
                    txtViewLblFI.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFI.setPadding(5, 25, 55, 20);
                    txtViewLblFI.setTypeface(null, Typeface.BOLD);
                    llCusFechaInst.addView(txtViewLblFI);

                    TextView txtViewDataFI= new TextView(getActivity());

                    // A NULL install date and one containing the fixed date string checked on the
                    // next branch are both shown as N/D; any other value is shown trimmed.
                    if(pRecord[7].trim().toUpperCase().equalsIgnoreCase("NULL")){
                        txtViewDataFI.setText("N/D");
                    }else if(pRecord[7].trim().toUpperCase().contains("1990-01-01")){
                        txtViewDataFI.setText("N/D");
                    }else{
                        txtViewDataFI.setText(pRecord[7].trim());
                    }

                    txtViewDataFI.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataFI.setGravity(Gravity.CENTER);
                    txtViewDataFI.setTextColor(Color.parseColor("#000000"));
                    txtViewDataFI.setPadding(5, 25, 55, 20);
                    txtViewDataFI.setTypeface(null, Typeface.BOLD);
                    llCusFechaInst.addView(txtViewDataFI);

                    TextView txtViewLblFIDescripcion= new TextView(getActivity());
                    txtViewLblFIDescripcion.setText("Descripción");
                    txtViewLblFIDescripcion.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblFIDescripcion.setGravity(Gravity.CENTER);
                    txtViewLblFIDescripcion.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFIDescripcion.setPadding(5, 25, 55, 20);
                    txtViewLblFIDescripcion.setTypeface(null, Typeface.BOLD);
                    llCusFechaInst.addView(txtViewLblFIDescripcion);

                    TextView txtViewDataFIDesc= new TextView(getActivity());
                    // Field 5 is shown trimmed, in its original case.
                    txtViewDataFIDesc.setText(pRecord[5].trim());
                    txtViewDataFIDesc.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataFIDesc.setGravity(Gravity.CENTER);
                    txtViewDataFIDesc.setTextColor(Color.parseColor("#000000"));
                    txtViewDataFIDesc.setPadding(5, 25, 55, 20);
                    txtViewDataFIDesc.setTypeface(null, Typeface.BOLD);
                    llCusFechaInst.addView(txtViewDataFIDesc);

                    // Spacer to match the one in the sale-date column, so both columns reach the
                    // same height.
                    TextView txtViewLblFISeparador= new TextView(getActivity());
                    txtViewLblFISeparador.setText("Fecha de Instalación");
                    txtViewLblFISeparador.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtViewLblFISeparador.setGravity(Gravity.CENTER);
                    txtViewLblFISeparador.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFISeparador.setPadding(5, 25, 55, 20);
                    txtViewLblFISeparador.setTypeface(null, Typeface.BOLD);
                    llCusFechaInst.addView(txtViewLblFISeparador);

                    llCusInfo.addView(llCusFechaInst);

                    // Order matters: the detail row goes in before its info row, so each record's
                    // two rows stay together in the list.
                    llProspect.addView(llCusDetail);
                    llProspect.addView(llCusInfo);
                }

        }


        }
    }
}
