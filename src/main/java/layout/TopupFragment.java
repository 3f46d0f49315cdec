/*
 * Collects a destination number entered twice and an amount, and then either sends a topup through
 * TopupService or hands the number to PlanFragment. Both button handlers check the inputs first
 * and report problems with setError on the field at fault. TopupService shows a loading dialog and
 * sends a GET request carrying the source number, destination, amount and team id. It reads a
 * pipe-separated status reply, and on OK it also fetches the source balance and shows it as the
 * action bar subtitle. onPostExecute clears the inputs and opens either a success or an error
 * dialog. The setters have to be called before the view is created or before a button is pressed.
 */
package layout;

import android.app.Fragment;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import mx.valmevan.flashmanagerv2.ErrorTopupFragment;
import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.OkTopupFragment;
import mx.valmevan.flashmanagerv2.R;

public class TopupFragment extends Fragment {

    /**
     * The destination field and its confirmation field, which must match before either action
     * proceeds.
     */
    private TextView txtFlashDN;
    private TextView txtFlashDNC;
    private TextView txtMonto;
    /**
     * When set before onCreateView, this prefills both number fields, so the confirmation already
     * matches.
     */
    private String requestedMsisdn;

    public void setRequestedMsisdn(String requestedMsisdn) {
        this.requestedMsisdn = requestedMsisdn;
    }

    /**
     * myMSISDN is used as the source number of a topup and for the balance query; myTeamId goes
     * into the topup request and is passed on to PlanFragment.
     */
    private String myMSISDN;
    private String myTeamId;

    public void setMyMSISDN(String msisdn){
        this.myMSISDN = msisdn;
    }

    public void setMyTeamId(String tid){
        this.myTeamId = tid;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_topup, container, false);

        txtFlashDN = (TextView)rootView.findViewById(R.id.flashDN);
        txtFlashDNC = (TextView)rootView.findViewById(R.id.flashDNC);
        txtMonto = (TextView)rootView.findViewById(R.id.monto);

        if(requestedMsisdn!= null){
            txtFlashDN.setText(requestedMsisdn);
            txtFlashDNC.setText(requestedMsisdn);
        }



        Button btnTopup = (Button)rootView.findViewById(R.id.btnRecargar);

        btnTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: the number is not empty, the confirmation matches it
                // after trimming and ignoring case, the amount is not empty, it parses as an
                // integer, and it is in range. The first failure sets the error and stops.
                if(!txtFlashDN.getText().toString().trim().equalsIgnoreCase("")){
                    if(txtFlashDN.getText().toString().trim().equalsIgnoreCase(txtFlashDNC.getText().toString().trim())){
                        if(!txtMonto.getText().toString().trim().equalsIgnoreCase("")){
                            try{
                                // parseInt throws on text such as "50.5", "abc" or a value beyond
                                // int range, and the catch below shows the invalid-amount error.
                                int montoRecarga = Integer.parseInt(txtMonto.getText().toString().trim());
                                AppCompatActivity parentActivity = (AppCompatActivity)getActivity();

                                // Both bounds are inclusive, so 50 and 1000 are accepted, while 49
                                // and 1001 get the range error.
                                if(montoRecarga>=50 && montoRecarga<=1000){
                                    TopupService tus = new TopupService();
                                    // The amount is sent as the parsed integer written back as
                                    // text, so an entry of "0100" goes out as "100".
                                    tus.setAmount(montoRecarga+"");
                                    tus.setDstMSISDN(txtFlashDN.getText().toString().trim());

                                    // The activity is passed so the worker thread can post the
                                    // refreshed balance to its action bar.
                                    tus.setActParent(parentActivity);
                                    // Each valid press builds a new task, since one AsyncTask
                                    // instance can only be executed once.
                                    tus.execute();
                                }else{
                                    txtMonto.setError("Monto debe ser entre $50 y $1000");
                                }
                            }catch(Exception e){
                                txtMonto.setError("Monto de recarga inválido");
                            }

                        }else{
                            txtMonto.setError("Se requiere un monto");
                        }
                    }else{
                        txtFlashDNC.setError("El número Nova no coincide");
                    }
                }else{
                    txtFlashDN.setError("Se requiere un número Nova");
                }
            }
        });

        Button btnPlan = (Button)rootView.findViewById(R.id.btnPlan);
        btnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plan path repeats the number checks but does not look at the amount field.
                if(!txtFlashDN.getText().toString().trim().equalsIgnoreCase("")){
                    if(txtFlashDN.getText().toString().trim().equalsIgnoreCase(txtFlashDNC.getText().toString().trim())){
                        getActivity().setTitle("Planes y Paquetes");
                        FragmentManager fmPlan = getFragmentManager();
                        PlanFragment planesFragment = new PlanFragment();
                        planesFragment.setDstMSISDN(txtFlashDN.getText().toString().trim());
                        planesFragment.setMyMSISDN(myMSISDN);
                        planesFragment.setTeamId(myTeamId);
                        // The transaction is not added to the back stack, so pressing back does
                        // not return to this fragment.
                        fmPlan.beginTransaction().replace(R.id.fragment_content, planesFragment).commit();


                    }else{
                        txtFlashDNC.setError("El número Nova no coincide");
                    }
                }else{
                    txtFlashDN.setError("Se requiere un número Nova");
                }
            }
        });

        return rootView;
    }


    private class TopupService extends AsyncTask<Void, Void, Boolean> {
        private String amount;
        private String dstMSISDN;
        /**
         * The fragment manager and dialogs are created when the task is constructed, on the UI
         * thread inside the click handler.
         */
        private FragmentManager fmtus = getFragmentManager();
        private LoadingFragment lf = new LoadingFragment();
        private OkTopupFragment otf = new OkTopupFragment();
        private ErrorTopupFragment etf = new ErrorTopupFragment();
        /**
         * Holds the second field of the reply, or the exception message when the request or the
         * parsing fails. It is shown only in the error dialog.
         */
        private String errorDetail;

        private AppCompatActivity actParent;

        public void setActParent(AppCompatActivity act){
            this.actParent = act;
        }

        public TopupService() {}

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDstMSISDN(String msisdn) {
            this.dstMSISDN = msisdn;
        }

        @Override
        protected void onPreExecute() {
            lf.show(fmtus, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            StringBuilder content = new StringBuilder();
            try {
                // The destination number is user input, so it is encoded before going into the query
                String dst = URLEncoder.encode(dstMSISDN, "UTF-8");
                // The amount appears twice in the request: as amount and as the suffix of opt. For
                // example, 100 gives opt=Recarga100.
                URL url = new URL("https://api.nova.example/backend/Topup?src="+myMSISDN+"&dst="+dst+"&amount="+amount+"&tid="+myTeamId+"&opt=Recarga"+amount);
                Log.d(TopupService.class.getCanonicalName(), "https://api.nova.example/backend/Topup?src="+myMSISDN+"&dst="+dst+"&amount="+amount+"&tid="+myTeamId+"&opt=Recarga"+amount);
                // Topup?src=[SRC]&dst=[DST]&amount=[AMOUNT]&tid=[TEAMID]&opt=[CONCEPT]
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(120000);
                connection.connect();
                String line = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                        .getInputStream()));
                String[] aux;

                // Each line gets its "\n" back, so the last reply field ends with a newline.
                while ((line = reader.readLine()) != null) {
                    content.append(line + "\n");
                }
                reader.close();
                connection.disconnect();
                Log.d(TopupService.class.getCanonicalName(), content.toString());
                // The reply is read as status|detail. "OK|123\n" splits into "OK" and "123\n". A
                // reply without a pipe makes aux[1] throw, the outer catch handles it, and the
                // result is false with the exception message as the detail.
                aux = content.toString().split("\\|");
                errorDetail = aux[1];
                // The status is trimmed and compared ignoring case, so "ok " also counts as
                // success.
                if(aux[0].trim().equalsIgnoreCase("OK")){
                    //Refrescar el saldo de la cuenta.
                    try{
                        // The balance query uses the source number. If it fails, the error is only
                        // logged and the topup is still reported as successful.
                        URL urlBalance = new URL("https://api.nova.example/backend/GetBalance?dn="+myMSISDN);
                        Log.d(TopupService.class.getCanonicalName(), "https://api.nova.example/backend/GetBalance?dn="+myMSISDN);
                        HttpURLConnection connectionBlanace = (HttpURLConnection) urlBalance.openConnection();
                        connectionBlanace.setRequestMethod("GET");
                        connectionBlanace.setDoOutput(false);
                        // The balance read timeout is 60 seconds, half the topup timeout.
                        connectionBlanace.setReadTimeout(60000);
                        StringBuilder contentBalance= new StringBuilder();
                        connectionBlanace.connect();

                        String lineBalance = null;
                        BufferedReader readerBalance = new BufferedReader(new InputStreamReader(connectionBlanace
                                .getInputStream()));
                        while ((lineBalance = readerBalance.readLine()) != null) {
                            contentBalance.append(lineBalance + "\n");
                        }
                        readerBalance.close();
                        connectionBlanace.disconnect();
                        final String myBalance = contentBalance.toString();
                        Log.d(TopupService.class.getCanonicalName(), contentBalance.toString());

                        // The action bar must be changed on the UI thread, so the subtitle update
                        // is posted from the worker thread with runOnUiThread.
                        actParent.runOnUiThread(new Runnable(){
                            public void run() {
                                // trim removes the trailing newline that the read loop added to
                                // the balance text.
                                actParent.getSupportActionBar().setSubtitle("Mi saldo actual $"+myBalance.trim());
                            }
                        });




                    }catch (Exception e){
                        Log.e(TopupService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                    }

                    // Success is returned once the topup reply says OK, whatever the balance
                    // request did.
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                // getMessage can return null, and that null is then what the error dialog
                // receives.
                errorDetail = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The inputs are cleared after both success and failure, so a retry has to be typed
            // again.
            lf.dismiss();
            txtFlashDN.setText("");
            txtFlashDNC.setText("");
            txtMonto.setText("");
            if(aBoolean){
                // The success dialog gets the same amount text that was sent in the request.
                otf.setCharge(amount);
                otf.show(fmtus, "TopupOK");
            }else{
                etf.setDetails(errorDetail);
                etf.show(fmtus, "TopupError");

            }
        }
    }
}
