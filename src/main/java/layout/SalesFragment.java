/*
 * Fetches the sales list for the team id given through setMyTeamid and adds one table row per
 * record. onCreateView inflates the layout and starts MySalesService. That task shows a loading
 * dialog, reads the whole text reply on a worker thread, and then on the UI thread closes the
 * dialog and turns each line of pipe-separated fields into a row of four cells. The team id is
 * read when the request is built, so it has to be set before the view is created. A failed request
 * is only logged, and the table is left as the layout defined it.
 */
package layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.R;

public class SalesFragment extends Fragment {

    /**
     * Rows are appended after any children the layout already places in this table.
     */
    private TableLayout llSalesTable;
    private String myTeamid;

    public String getMyTeamid() {
        return myTeamid;
    }

    public void setMyTeamid(String myTeamid) {
        this.myTeamid = myTeamid;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sales, container, false);
        llSalesTable = (TableLayout)rootView.findViewById(R.id.SalesTableContent);

        //get ventas

        MySalesService mss = new MySalesService();
        mss.execute();

        return rootView;
    }


    /**
     * Each onCreateView creates a new instance, because an AsyncTask can only be executed once.
     */
    private class MySalesService extends AsyncTask<Void, Void, Boolean> {
        private String mySalesResponse;
        /**
         * Field initializers run when the task is constructed in onCreateView, so the fragment
         * manager is taken while the fragment is attached.
         */
        private FragmentManager fmbs = getFragmentManager();
        private LoadingFragment lf = new LoadingFragment();

        public MySalesService() {}


        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
            // visible for the whole request.
            lf.show(fmbs, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            StringBuilder content = new StringBuilder();
            try {
                URL url = new URL("https://api.nova.example/backend/GetSales?tid="+myTeamid);
                Log.d(SalesFragment.class.getCanonicalName(), "https://api.nova.example/backend/GetSales?tid="+myTeamid);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");

                connection.setDoOutput(false);
                // 120000 ms is a two-minute read timeout. No connect timeout is set, so the
                // platform default applies.
                connection.setReadTimeout(120000);
                connection.connect();
                String line = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                        .getInputStream()));
                // readLine strips line terminators and each one is put back as "\n", so every
                // record ends up on its own line and the text ends with a newline.
                while ((line = reader.readLine()) != null) {
                    content.append(line + "\n");
                }
                reader.close();
                connection.disconnect();
                Log.d(SalesFragment.class.getCanonicalName(), content.toString());

                // The reply is kept in a field because the task's result type only carries the
                // success flag.
                mySalesResponse = content.toString();
                return true;
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" before it is logged.
                Log.e(SalesFragment.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                return  false;
            }
        }

        @Override
        protected void onPostExecute(Boolean Isok){
            // The dialog is dismissed before the attachment check, so it closes even when no rows
            // can be built.
            lf.dismiss();
            // getActivity is null once the fragment is detached, and the rows need a context, so
            // nothing is added in that case.
            if (getActivity() == null) return;
            if(Isok){
                // split drops trailing empty strings, so the final newline does not produce an
                // empty extra record.
                String ventas[] = mySalesResponse.split("\n");
                for(String s : ventas){
                    // A limit of -1 keeps trailing empty fields: "a|b|c|" gives four fields with
                    // an empty last one and is still shown. Lines with fewer than four fields,
                    // such as blank lines, are skipped. Any fields after the fourth are ignored.
                    String ventaParams[] = s.split("\\|", -1);
                    if (ventaParams.length < 4) continue;
                    TableRow ventaRow = new TableRow(getActivity());
                    LinearLayout.LayoutParams llRow = new LinearLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,1);
                    // The margins are left 5, top 25, right 15 and bottom 25 pixels, on a row that
                    // matches its parent in both directions with weight 1.
                    llRow.setMargins(5, 25, 15, 25);
                    ventaRow.setLayoutParams(llRow);
                    ventaRow.setGravity(Gravity.CENTER);

                    // Fields 0 to 3 fill the four cells in order, and all four cells share the
                    // same centering, padding and background.
                    TextView txtFecha = new TextView(getActivity());
                    txtFecha.setText(ventaParams[0]);
                    txtFecha.setGravity(Gravity.CENTER);
                    txtFecha.setPadding(5,25,5,20);
                    txtFecha.setBackgroundResource(R.drawable.background_sales_cell);
                    ventaRow.addView(txtFecha);

                    TextView txtDN = new TextView(getActivity());
                    txtDN.setText(ventaParams[1]);
                    txtDN.setGravity(Gravity.CENTER);
                    txtDN.setPadding(5,25,5,20);
                    txtDN.setBackgroundResource(R.drawable.background_sales_cell);
                    ventaRow.addView(txtDN);

                    TextView txtProduct = new TextView(getActivity());
                    txtProduct.setText(ventaParams[2]);
                    txtProduct.setGravity(Gravity.CENTER);
                    txtProduct.setPadding(5,25,5,20);
                    txtProduct.setBackgroundResource(R.drawable.background_sales_cell);
                    ventaRow.addView(txtProduct);

                    TextView txtAMount = new TextView(getActivity());
                    txtAMount.setText(ventaParams[3]);
                    txtAMount.setGravity(Gravity.CENTER);
                    txtAMount.setPadding(5,25,5,20);
                    txtAMount.setBackgroundResource(R.drawable.background_sales_cell);
                    ventaRow.addView(txtAMount);

                    llSalesTable.addView(ventaRow);

                }
                // This empty row is appended after the records even when the reply produced no
                // rows.
                TableRow ventaRowBottom = new TableRow(getActivity());
                llSalesTable.addView(ventaRowBottom);
            }

        }

    }

}
