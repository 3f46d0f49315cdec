/*
 * Shows a team's customers as cards built in code, fed by a chain of background HTTP requests.
 * When the view is created, one task fetches a plain-text list of customer numbers for myTeamid
 * while a loading dialog is shown. If that succeeds, it starts one detail task per number and
 * shows an indefinite snackbar while they run. Each detail task fetches a pipe-separated record
 * and, if the fragment is still attached, appends two rows to the CustomersDynamicList layout.
 * myTeamid and myMsisdn must be set before the view is created, because the listing request and
 * the top-up links read them.
 */
package layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.R;
import mx.valmevan.flashmanagerv2.TopupLink;
import mx.valmevan.flashmanagerv2.WhatsThisFragment;

public class CustomersFragment extends Fragment {


    /**
     * Numbers parsed from the listing response, one per non-blank line. They are filled on the
     * background thread and read in onPostExecute, which AsyncTask runs after doInBackground
     * returns. Each onCreateView makes a new list, so a recreated view starts empty.
     */
    private List<String> customerList;
    /**
     * Kept so onDestroyView can cancel the listing request; the detail tasks are not stored and
     * are not cancelled there.
     */
    private GetMyCustomersService myCustomersService;
    /**
     * Container that receives two child rows per customer whose details load, appended in the
     * order the detail tasks deliver their results.
     */
    private LinearLayout llCustomer;

    /**
     * Team id appended to the listing URL; read when the listing task's doInBackground runs.
     */
    private String myTeamid;
    /**
     * Passed with myTeamid into each TopupLink; no request in this class reads it.
     */
    private String myMsisdn;
    /**
     * Shared by every detail task of one listing; the task whose id equals the batch size
     * dismisses it.
     */
    private Snackbar customerSnack;

    public String getMyTeamid() {
        return myTeamid;
    }

    public String getMyMsisdn() {
        return myMsisdn;
    }

    public void setMyTeamid(String myTeamid) {
        this.myTeamid = myTeamid;
    }

    public void setMyMsisdn(String myMsisdn) {
        this.myMsisdn = myMsisdn;
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes the task run onCancelled instead of onPostExecute, so the loading
        // dialog is closed and no detail tasks start once the view is gone. Passing true also asks
        // for the background thread to be interrupted. If the task already finished, the cancel
        // has no effect.
        myCustomersService.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_customers, container, false);

        llCustomer = (LinearLayout) rootView.findViewById(R.id.CustomersDynamicList);
        customerList = new ArrayList<String>();
        // A fresh task is made for each view because an AsyncTask instance can be executed only
        // once.
        myCustomersService = new GetMyCustomersService();
        // Returns at once; the list fills in later as the tasks deliver their results on the main
        // thread.
        myCustomersService.execute();
        return rootView;
    }

    /**
     * Fetches the customer numbers for myTeamid, with a LoadingFragment shown from onPreExecute
     * until the result or a cancel arrives.
     */
    private class GetMyCustomersService extends AsyncTask<Void, Void, Boolean> {

        private String myCustomersResponse;
        private FragmentManager fmbs;
        private LoadingFragment lf;

        public GetMyCustomersService() {
            // The fragment manager is captured here, on the main thread inside onCreateView, and
            // used later to show and dismiss the dialog.
            fmbs = getFragmentManager();
            lf = new LoadingFragment();
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts, so it covers the whole request.
            lf.show(fmbs, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The full body is also collected with newline separators, but only for the debug log
            // and myCustomersResponse.
            StringBuilder content = new StringBuilder();
            try {
                URL url = new URL("https://manager.example/ManagerBE/GetMyCustomers?tid=" + myTeamid);
                Log.d(CustomersFragment.class.getCanonicalName(), "https://manager.example/ManagerBE/GetMyCustomers?tid=" + myTeamid);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                // Read timeout of 300000 ms, that is five minutes. A slower read throws and ends
                // in the catch returning false.
                connection.setReadTimeout(300000);
                connection.connect();
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    content.append(line + "\n");
                    // Each trimmed non-blank line becomes one entry. Body lines "5512345678", ""
                    // and " 5798765432 " yield two numbers, and the blank line is dropped.
                    if (!line.trim().equalsIgnoreCase("")) customerList.add(line.trim());
                }
                rd.close();
                connection.disconnect();
                Log.d(CustomersFragment.class.getCanonicalName(), content.toString());
                myCustomersResponse = content.toString();
                return true;
            } catch (Exception e) {
                Log.e(CustomersFragment.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses only while the dialog is attached, so a cancel that arrives when it is not
            // showing does nothing.
            if (lf.isAdded()) lf.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is closed on both outcomes; a failure shows the user nothing further.
            lf.dismiss();

            if (success) {
                Iterator<String> customerIt = customerList.iterator();

                int total = customerList.size();
                int i = 0;
                // One task per number, each executed right after its setters. With AsyncTask's
                // default serial executor, they run one at a time in list order.
                CustomerDetailsService[] cdService = new CustomerDetailsService[customerList.size()];

                // The snackbar is created even for an empty list but shown only when there is at
                // least one number, since otherwise no task would exist to dismiss it.
                customerSnack = Snackbar.make(llCustomer, "Actualizando mi lista de clientes...", Snackbar.LENGTH_INDEFINITE);
                if (total > 0) customerSnack.show();

                while (customerIt.hasNext()) {
                    String cusMsisdn = customerIt.next();
                    cdService[i] = new CustomerDetailsService();

                    cdService[i].setCustomerMsisdn(cusMsisdn);
                    cdService[i].setSize(total);
                    // Ids are 1-based so the last task's id equals the total: with three numbers
                    // the ids are 1, 2 and 3, and task 3 dismisses the snackbar.
                    cdService[i].setId(i + 1);
                    cdService[i].setMySnack(customerSnack);

                    // All setters must run before execute, because doInBackground reads the number
                    // and onPostExecute reads size, id and the snackbar.
                    cdService[i].execute();
                    i++;
                }
            }


        }
    }

    /**
     * Fetches one customer's record and turns it into two rows in llCustomer. The detail row holds
     * a flag image, a name/number/plan column, and an alerts column with the top-up link. The info
     * row holds activation date, balance, plan validity and a blank trailing column.
     */
    private class CustomerDetailsService extends AsyncTask<Void, Void, Boolean> {

        private String myCustomersResponse;
        /**
         * Captured at construction and used later by the click listener to show the explanation
         * dialog.
         */
        private FragmentManager fmbs;
        private String customerMsisdn;

        private Snackbar mySnack;
        /**
         * size is the number of detail tasks in the batch and id is this task's 1-based position;
         * equality marks the last one.
         */
        private int size;
        private int id;

        public void setMySnack(Snackbar mySnack) {
            this.mySnack = mySnack;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCustomerMsisdn(String cusmsisdn) {
            this.customerMsisdn = cusmsisdn;
        }

        public CustomerDetailsService() {
            this.fmbs = getFragmentManager();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder content = new StringBuilder();

            try {
                // The number comes from the server's answer, so it is encoded before going into the query
                String dn = URLEncoder.encode(customerMsisdn, "UTF-8");
                URL url = new URL("https://manager.example/ManagerBE/CustomerDetails?dn=" + dn);
                Log.d(CustomersFragment.class.getCanonicalName(), "https://manager.example/ManagerBE/CustomerDetails?dn=" + dn);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                // Read timeout of 60000 ms per customer; a timeout ends in false, so no rows are
                // added for that customer.
                connection.setReadTimeout(60000);
                connection.connect();
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    // The whole body is kept with its newlines; after the split in onPostExecute,
                    // the final newline stays attached to whichever field comes last.
                    content.append(line + "\n");
                }
                rd.close();
                connection.disconnect();
                Log.d(CustomersFragment.class.getCanonicalName(), content.toString());
                myCustomersResponse = content.toString();
                return true;
            } catch (Exception e) {
                Log.e(CustomersFragment.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {

                // Checked before success, so the last task hides the snackbar even when its own
                // request failed or the fragment is detached. Under the default serial executor,
                // the last task is also the last to finish.
                if (size == id) mySnack.dismiss();

                // isAdded stops the views from being built with getActivity once the fragment is
                // detached; in that case, and on failure, nothing is added.
                if (success && isAdded()) {

                    // split takes a regex, so the pipe is escaped. Fields by index are 0 number, 1
                    // activation date, 2 port flag, 3 balance, 4 plan, 5 plan validity, 6 day
                    // count and 7 name. A record with fewer than eight fields throws at index 7
                    // before anything reaches llCustomer, and the outer catch logs it.
                    String[] customerParams = myCustomersResponse.split("\\|");

                    LinearLayout llCusDetail = new LinearLayout(getActivity());
                    llCusDetail.setOrientation(LinearLayout.HORIZONTAL);
                    llCusDetail.setWeightSum(3);

                    LinearLayout llCusImg = new LinearLayout(getActivity());
                    llCusImg.setOrientation(LinearLayout.VERTICAL);
                    llCusImg.setWeightSum(1);
                    llCusImg.setPadding(15, 30, 45, 30);

                    ImageView cusImg = new ImageView(getActivity());
                    // Prefix "52" selects one flag drawable and "57" another; any other prefix
                    // leaves the image with no background.
                    if (customerParams[0].trim().startsWith("52")) {
                        cusImg.setBackgroundResource(R.drawable.mx50x50);
                    } else if (customerParams[0].trim().startsWith("57")) {
                        cusImg.setBackgroundResource(R.drawable.co50x50);
                    }


                    cusImg.setPadding(15, 30, 45, 30);
                    llCusImg.addView(cusImg);

                    llCusDetail.addView(llCusImg);

                    LinearLayout llCusDN = new LinearLayout(getActivity());
                    llCusDN.setOrientation(LinearLayout.VERTICAL);
                    llCusDN.setWeightSum(1);
                    llCusDN.setPadding(15, 30, 45, 30);

                    TextView txtLblDN = new TextView(getActivity());
                    StringBuilder customerName = new StringBuilder();

                    // Each upper-cased word is followed by a space, with a line break after the
                    // second word. For example, "juan carlos perez lopez" becomes "JUAN CARLOS ",
                    // a line break, then "PEREZ LOPEZ ". A one-word name gets no break.
                    String[] auxName = customerParams[7].trim().toUpperCase().split(" ");
                    for (int i = 0; i < auxName.length; i++) {
                        customerName.append(auxName[i] + " ");
                        if (i == 1 && auxName.length > 1) //Salto de línea tras el segundo nombre
                            customerName.append("\n");
                    }
                    txtLblDN.setText(customerName.toString());
                    txtLblDN.setTextSize(14);
                    txtLblDN.setTypeface(null, Typeface.BOLD);
                    llCusDN.addView(txtLblDN);

                    TextView txtDataDN = new TextView(getActivity());
                    txtDataDN.setText(customerParams[0].trim());
                    txtDataDN.setTextSize(14);
                    llCusDN.addView(txtDataDN);

                    TextView txtLblPlan = new TextView(getActivity());
                    txtLblPlan.setText("Plan Activo");
                    txtLblPlan.setTextSize(16);
                    txtLblPlan.setTypeface(null, Typeface.BOLD);
                    llCusDN.addView(txtLblPlan);

                    TextView txtDataPlan = new TextView(getActivity());
                    // The plan is shown untrimmed, while the alert check below compares its
                    // trimmed form.
                    txtDataPlan.setText(customerParams[4]);
                    txtDataPlan.setTextSize(14);
                    llCusDN.addView(txtDataPlan);

                    llCusDetail.addView(llCusDN);

                    LinearLayout llCusAlerts = new LinearLayout(getActivity());
                    llCusAlerts.setOrientation(LinearLayout.VERTICAL);
                    llCusAlerts.setWeightSum(1);
                    llCusAlerts.setPadding(15, 30, 45, 30);

                    TextView txtLblAlerta = new TextView(getActivity());
                    txtLblAlerta.setText("Alertas");
                    txtLblAlerta.setTextSize(16);
                    txtLblAlerta.setTypeface(null, Typeface.BOLD);
                    llCusAlerts.addView(txtLblAlerta);

                    TextView txtLblQueEs = new TextView(getActivity());
                    txtLblQueEs.setText("¿Qué significa esto?");
                    txtLblQueEs.setTextSize(12);
                    // Each tap opens a new WhatsThisFragment dialog through the manager captured
                    // when the task was constructed.
                    txtLblQueEs.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            WhatsThisFragment whatsThis = new WhatsThisFragment();
                            whatsThis.show(fmbs, "QueEs");
                        }
                    });
                    llCusAlerts.addView(txtLblQueEs);

                    LinearLayout llAlertIcons = new LinearLayout(getActivity());
                    llAlertIcons.setOrientation(LinearLayout.HORIZONTAL);
                    llAlertIcons.setWeightSum(1);
                    llAlertIcons.setPadding(15, 30, 45, 30);

                    //Alerta de Porta;
                    if (customerParams[2].trim().equalsIgnoreCase("true")) {
                        ImageView imgPorta = new ImageView(getActivity());
                        imgPorta.setBackgroundResource(R.drawable.ic_port_in);
                        imgPorta.setPadding(10, 10, 10, 10);
                        llAlertIcons.addView(imgPorta);
                    }

                    //Alerta de Inactivo plan
                    if (customerParams[4].trim().equalsIgnoreCase("Sin plan") || customerParams[4].trim().equalsIgnoreCase("N/A")) {
                        ImageView imgNoPlan = new ImageView(getActivity());
                        imgNoPlan.setBackgroundResource(R.drawable.ic_plan_inactivo);
                        imgNoPlan.setPadding(10, 10, 10, 10);
                        llAlertIcons.addView(imgNoPlan);

                        //Saldo 0
                        if (customerParams[3].equalsIgnoreCase("0.0")) {
                            ImageView imgNoBalance = new ImageView(getActivity());
                            imgNoBalance.setBackgroundResource(R.drawable.ic_no_saldo);
                            imgNoBalance.setPadding(10, 10, 10, 10);
                            llAlertIcons.addView(imgNoBalance);
                        }
                    } else {
                        try {
                            // Values at or below 3 show the expiry icon, including 0 and
                            // negatives: "2" shows it and "10" does not. A non-numeric value
                            // throws NumberFormatException, which is swallowed so the rest of the
                            // row is still built.
                            int daysCancel = Integer.parseInt(customerParams[6].trim());
                            if (daysCancel <= 3) {
                                ImageView imgExpiry = new ImageView(getActivity());
                                imgExpiry.setBackgroundResource(R.drawable.ic_prox_vencer);
                                imgExpiry.setPadding(10, 10, 10, 10);
                                llAlertIcons.addView(imgExpiry);
                            }
                        } catch (Exception e) {
                        }
                    }

                    llCusAlerts.addView(llAlertIcons);

                    // The link receives the number without its first two characters, so
                    // "521234567890" is passed as "1234567890". A number shorter than two
                    // characters throws here, before the row is added.
                    TopupLink txtLblTopup = new TopupLink(getActivity(), myMsisdn, myTeamid, customerParams[0].trim().substring(2));
                    txtLblTopup.setText("Recargas y Planes");
                    txtLblTopup.setTextSize(16);
                    txtLblTopup.setTextColor(Color.parseColor("#5900b3"));
                    txtLblTopup.setTypeface(null, Typeface.BOLD);
                    txtLblTopup.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    llCusAlerts.addView(txtLblTopup);

                    llCusDetail.addView(llCusAlerts);

                    // Attached ahead of the info row built below, so each customer contributes two
                    // consecutive children to llCustomer.
                    llCustomer.addView(llCusDetail);

                    LinearLayout llCusInfo = new LinearLayout(getActivity());
                    llCusInfo.setOrientation(LinearLayout.HORIZONTAL);
                    llCusInfo.setWeightSum(3);

                    LinearLayout llCusActivacion = new LinearLayout(getActivity());
                    llCusActivacion.setOrientation(LinearLayout.VERTICAL);
                    llCusActivacion.setWeightSum(3);

                    TextView txtViewLblFecha = new TextView(getActivity());
                    txtViewLblFecha.setText("Fecha de Activación");
                    // Each info column stacks a purple header, a grey value cell and a spacer.
                    txtViewLblFecha.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblFecha.setGravity(Gravity.CENTER);
                    txtViewLblFecha.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFecha.setPadding(5, 25, 55, 20);
                    txtViewLblFecha.setTypeface(null, Typeface.BOLD);
                    llCusActivacion.addView(txtViewLblFecha);

                    TextView txtViewDataFecha = new TextView(getActivity());
                    txtViewDataFecha.setText(customerParams[1]);
                    txtViewDataFecha.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataFecha.setGravity(Gravity.CENTER);
                    txtViewDataFecha.setTextColor(Color.parseColor("#000000"));
                    txtViewDataFecha.setPadding(5, 25, 55, 20);
                    txtViewDataFecha.setTypeface(null, Typeface.BOLD);
                    llCusActivacion.addView(txtViewDataFecha);

                    // White text on a white background repeating the header text gives an
                    // invisible spacer as tall as the header, leaving a gap under the value cell.
                    TextView txtViewLblFechaSeparador = new TextView(getActivity());
                    txtViewLblFechaSeparador.setText("Fecha de Activación");
                    txtViewLblFechaSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtViewLblFechaSeparador.setGravity(Gravity.CENTER);
                    txtViewLblFechaSeparador.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblFechaSeparador.setPadding(5, 25, 55, 20);
                    txtViewLblFechaSeparador.setTypeface(null, Typeface.BOLD);
                    llCusActivacion.addView(txtViewLblFechaSeparador);

                    llCusInfo.addView(llCusActivacion);

                    LinearLayout llCusSaldo = new LinearLayout(getActivity());
                    llCusSaldo.setOrientation(LinearLayout.VERTICAL);
                    llCusSaldo.setWeightSum(3);

                    TextView txtViewLblSaldo = new TextView(getActivity());
                    txtViewLblSaldo.setText("Saldo");
                    txtViewLblSaldo.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblSaldo.setGravity(Gravity.CENTER);
                    txtViewLblSaldo.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblSaldo.setPadding(5, 25, 55, 20);
                    txtViewLblSaldo.setTypeface(null, Typeface.BOLD);
                    llCusSaldo.addView(txtViewLblSaldo);

                    TextView txtViewDataSaldo = new TextView(getActivity());
                    // The raw balance field gets a dollar sign in front, with no number
                    // formatting.
                    txtViewDataSaldo.setText("$" + customerParams[3]);
                    txtViewDataSaldo.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataSaldo.setGravity(Gravity.CENTER);
                    txtViewDataSaldo.setTextColor(Color.parseColor("#000000"));
                    txtViewDataSaldo.setPadding(5, 25, 55, 20);
                    txtViewDataSaldo.setTypeface(null, Typeface.BOLD);
                    llCusSaldo.addView(txtViewDataSaldo);

                    TextView txtViewLblSaldoSeparador = new TextView(getActivity());
                    txtViewLblSaldoSeparador.setText("Saldo");
                    txtViewLblSaldoSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtViewLblSaldoSeparador.setGravity(Gravity.CENTER);
                    txtViewLblSaldoSeparador.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblSaldoSeparador.setPadding(5, 25, 55, 20);
                    txtViewLblSaldoSeparador.setTypeface(null, Typeface.BOLD);
                    llCusSaldo.addView(txtViewLblSaldoSeparador);

                    llCusInfo.addView(llCusSaldo);

                    LinearLayout llCusVencimiento = new LinearLayout(getActivity());
                    llCusVencimiento.setOrientation(LinearLayout.VERTICAL);
                    llCusVencimiento.setWeightSum(3);

                    TextView txtViewLblVigencia = new TextView(getActivity());
                    txtViewLblVigencia.setText("Vigencia de Plan");
                    txtViewLblVigencia.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblVigencia.setGravity(Gravity.CENTER);
                    txtViewLblVigencia.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblVigencia.setPadding(5, 25, 55, 20);
                    txtViewLblVigencia.setTypeface(null, Typeface.BOLD);
                    llCusVencimiento.addView(txtViewLblVigencia);

                    TextView txtViewDataVigencia = new TextView(getActivity());
                    txtViewDataVigencia.setText(customerParams[5]);
                    txtViewDataVigencia.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataVigencia.setGravity(Gravity.CENTER);
                    txtViewDataVigencia.setTextColor(Color.parseColor("#000000"));
                    txtViewDataVigencia.setPadding(5, 25, 55, 20);
                    txtViewDataVigencia.setTypeface(null, Typeface.BOLD);
                    llCusVencimiento.addView(txtViewDataVigencia);

                    TextView txtViewLblVigenciaSeparador = new TextView(getActivity());
                    txtViewLblVigenciaSeparador.setText("Vigencia de Plan");
                    txtViewLblVigenciaSeparador.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtViewLblVigenciaSeparador.setGravity(Gravity.CENTER);
                    txtViewLblVigenciaSeparador.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblVigenciaSeparador.setPadding(5, 25, 55, 20);
                    txtViewLblVigenciaSeparador.setTypeface(null, Typeface.BOLD);
                    llCusVencimiento.addView(txtViewLblVigenciaSeparador);

                    llCusInfo.addView(llCusVencimiento);

                    LinearLayout llCusTrail = new LinearLayout(getActivity());
                    llCusTrail.setOrientation(LinearLayout.VERTICAL);
                    llCusTrail.setWeightSum(3);

                    TextView txtViewLblTrail = new TextView(getActivity());
                    // Spaces instead of text give the trailing column a header and a cell with the
                    // same colours as the other columns but nothing visible in them.
                    txtViewLblTrail.setText("             ");
                    txtViewLblTrail.setBackgroundColor(Color.parseColor("#5900b3"));
                    txtViewLblTrail.setGravity(Gravity.CENTER);
                    txtViewLblTrail.setTextColor(Color.parseColor("#ffffff"));
                    txtViewLblTrail.setPadding(5, 25, 55, 20);
                    txtViewLblTrail.setTypeface(null, Typeface.BOLD);
                    llCusTrail.addView(txtViewLblTrail);

                    TextView txtViewDataTrail = new TextView(getActivity());
                    txtViewDataTrail.setText("             ");
                    txtViewDataTrail.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    txtViewDataTrail.setGravity(Gravity.CENTER);
                    txtViewDataTrail.setTextColor(Color.parseColor("#000000"));
                    txtViewDataTrail.setPadding(5, 25, 55, 20);
                    txtViewDataTrail.setTypeface(null, Typeface.BOLD);
                    llCusTrail.addView(txtViewDataTrail);

                    llCusInfo.addView(llCusTrail);

                    llCustomer.addView(llCusInfo);
                }
            } catch (Exception e) {
                // Any failure while building is logged and ends only this customer's rows; other
                // detail tasks still add theirs. Examples are a record with too few fields or a
                // number that is too short.
                Log.e(CustomerDetailsService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
            }
        }
    }
}
