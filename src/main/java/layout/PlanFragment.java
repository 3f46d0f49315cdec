/*
 * Shows two lists of products for a destination number, plans and bundles, with one full-width
 * button per product, and passes a tapped product to a confirmation dialog. When the view is
 * created, the fragment starts two AsyncTasks. Each task shows its own loading dialog, fetches
 * pipe-separated text over HTTP GET, and parses it into FlashProduct objects. Then, on the UI
 * thread, it adds one button per product to its own container. The number and team fields set
 * through the setters feed the request URL and every confirmation, so they must be set before the
 * view is created. The layout params built in onCreateView are shared by every row and button the
 * tasks create.
 */
package layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mx.valmevan.flashmanagerv2.ConfirmFragment;
import mx.valmevan.flashmanagerv2.FlashProduct;
import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.R;

public class PlanFragment extends Fragment {

    /**
     * Receives one row per plan from GetPlanService. It is looked up in onCreateView before either
     * task starts, so it is ready when onPostExecute adds rows.
     */
    private LinearLayout plansLayout;
    /**
     * Receives one row per bundle from GetBundleService, filled the same way as plansLayout.
     */
    private LinearLayout bundlesLayout;
    /**
     * A single LayoutParams instance reused for every row in both lists, so changing it after rows
     * exist affects all of them.
     */
    private LinearLayout.LayoutParams layoutFeatures;
    /**
     * Shared by every product button; the weight of 1.0 lets a button take the spare horizontal
     * space of its row.
     */
    private LinearLayout.LayoutParams buttonFeatures;

    /**
     * Passed to TopupFragment and to each ConfirmFragment as the source number when a button is
     * tapped.
     */
    private String myMSISDN;
    /**
     * Destination number, used as the dn query parameter of both requests and as the destination
     * of each confirmation. If it is still null when onCreateView runs, string concatenation puts
     * the text null into the URL.
     */
    private String dstMSISDN;
    /**
     * Forwarded to TopupFragment and ConfirmFragment on every tap.
     */
    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getMyMSISDN() {
        return myMSISDN;
    }

    public void setMyMSISDN(String myMSISDN) {
        this.myMSISDN = myMSISDN;
    }

    public String getDstMSISDN() {
        return dstMSISDN;
    }

    /**
     * Must be called before the view is created, because onCreateView starts both requests at once
     * and reads this field when building the URL.
     */
    public void setDstMSISDN(String dstMSISDN) {
        this.dstMSISDN = dstMSISDN;
    }

    /**
     * Kept public and argument-free so the framework can instantiate the fragment; the three
     * fields stay null until the setters are called.
     */
    public PlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_plan, container, false);

        //Initializing contents

        plansLayout = (LinearLayout) rootView.findViewById(R.id.PlansList);
        bundlesLayout = (LinearLayout)rootView.findViewById(R.id.BundlesListLayout);

        layoutFeatures = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonFeatures = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        // Margins are in pixels: 10 to the left and 25 to the right of each button, none above or
        // below.
        buttonFeatures.setMargins(10,0,25,0);
        // Each row gets 25 pixels left, 10 top, 50 right and 20 bottom around it.
        layoutFeatures.setMargins(25, 10, 50, 20);
        layoutFeatures.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Each task captures the fragment manager when it is constructed here and shows its own
        // loading dialog. With AsyncTask.execute, background work runs on one serial executor, so
        // the bundle request begins only after the plan request's background work finishes.
        GetPlanService gps = new GetPlanService();
        gps.execute();

        GetBundleService gbs = new GetBundleService();
        gbs.execute();


        // Returned before either request completes, so both lists start empty and fill later in
        // each task's onPostExecute.
        return rootView;
    }

    /**
     * Fetches bundles for dstMSISDN and adds one button per bundle to bundlesLayout. A tap opens
     * TopupFragment, then shows a bundle confirmation dialog if the button id matches one of the
     * cases in its switch.
     */
    private class GetBundleService extends AsyncTask<Void, Void, Boolean> {

        /**
         * Taken when the task is constructed, during onCreateView. It is used both for the loading
         * dialog and for the confirmation dialogs shown later from the click listener.
         */
        private FragmentManager fmtus = getFragmentManager();
        /**
         * Shown in onPreExecute and dismissed in onPostExecute. An AsyncTask instance runs only
         * once, so each run brings its own dialog.
         */
        private LoadingFragment lf = new LoadingFragment();
        /**
         * Filled on the background thread and read only in onPostExecute, which AsyncTask calls
         * after doInBackground returns.
         */
        private List<FlashProduct> plans = new ArrayList<>();

        public GetBundleService(){

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // network call.
            lf.show(fmtus, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The whole response body, rebuilt with a newline after each line so it can be split
            // back into records below.
            StringBuilder content = new StringBuilder();
            try {
                URL url = new URL("https://backend.example/ManagerBE/GetBundles?dn="+dstMSISDN);
                Log.d(GetPlanService.class.getCanonicalName(), "https://backend.example/ManagerBE/GetBundles?dn="+dstMSISDN);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(false);
                // The read timeout is 120000 ms, two minutes. No connect timeout is set here, so
                // the connection's default applies.
                con.setReadTimeout(120000);
                con.connect();
                // HttpURLConnection throws from getInputStream for error status codes. That lands
                // in the catch below and leaves the list empty.
                BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    content.append(line + '\n');
                }
                rd.close();
                con.disconnect();
                Log.d(GetPlanService.class.getCanonicalName(), content.toString());
                // An empty or whitespace-only body skips parsing, so the list stays empty and no
                // rows are drawn.
                if (!content.toString().trim().equalsIgnoreCase("")) {
                    // Each line: id|name|amount
                    String[] records = content.toString().split("\n");
                    for (String s : records) {
                        String[] aux = s.split("\\|");
                        if (aux.length < 3) continue;
                        FlashProduct fp = new FlashProduct();
                        fp.setId(aux[0]);
                        fp.setName(aux[1]);
                        fp.setAmount(aux[2]);
                        plans.add(fp);
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged. The task still completes, and onPostExecute draws
                // whatever records were added before the failure, if any.
                Log.d(GetPlanService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
            }

            // Returns true on every path; onPostExecute builds the rows from the plans list, not
            // from this value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dismissed before the activity check, so the loading dialog closes even if the
            // fragment has been detached meanwhile.
            lf.dismiss();
            // A detached fragment has no activity to build views with, so nothing is drawn.
            if (getActivity() == null) return;
            // The default display's width is read once and used to size every button below.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            FlashProduct fpPlan;

            Iterator<FlashProduct> myplans = plans.iterator();

            while (myplans.hasNext()) {
                fpPlan = myplans.next();

                LinearLayout planrow = new LinearLayout(getActivity());
                planrow.setOrientation(LinearLayout.HORIZONTAL);
                planrow.setGravity(Gravity.CENTER);
                planrow.setLayoutParams(layoutFeatures);

                Button btnPlan = new Button(getActivity());
                // The record id becomes the view id, which the click listener switches on.
                // Integer.parseInt needs the first field to be a decimal integer, otherwise it
                // throws NumberFormatException here on the UI thread.
                btnPlan.setId(Integer.parseInt(fpPlan.getId()));
                btnPlan.setText(fpPlan.getName());
                btnPlan.setBackgroundResource(R.drawable.button_style_purple);
                btnPlan.setTextColor(Color.WHITE);
                btnPlan.setTypeface(null, Typeface.BOLD);
                btnPlan.setLayoutParams(buttonFeatures);
                // The width is the display width minus 100 pixels; for example, a 1080-pixel
                // display gives 980.
                btnPlan.setWidth(display.getWidth()-100);

                // The listener reads myMSISDN, dstMSISDN and teamId at tap time, not when the
                // button is built, so later setter calls change what is sent.
                btnPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // TopupFragment replaces the current content first, and the confirmation
                        // dialog is then shown over it. For an id with no case below, only the
                        // replacement happens.
                        getActivity().setTitle("Recargas");
                        FragmentManager fmBack = getFragmentManager();
                        TopupFragment backTopupFragment = new TopupFragment();
                        backTopupFragment.setMyTeamId(teamId);
                        backTopupFragment.setMyMSISDN(myMSISDN);
                        fmBack.beginTransaction().replace(R.id.fragment_content, backTopupFragment).commit();
                        // The product name, price and type come from the constants in each case,
                        // not from the fetched record; only the id links a button to a case. Every
                        // case passes the same source, destination and team values.
                        switch (view.getId()) {
                            case 420: {
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("420");
                                confFragment.setProductName("Paquete100");
                                confFragment.setProductPrice("100");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                // Shown through the manager captured when the task was built,
                                // under the tag ConfirmaBundle.
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 418:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("418");
                                confFragment.setProductName("Uber");
                                confFragment.setProductPrice("50");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 419:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("419");
                                confFragment.setProductName("Waze");
                                confFragment.setProductPrice("50");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 408:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("408");
                                confFragment.setProductName("300MB");
                                confFragment.setProductPrice("50");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 409:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("409");
                                confFragment.setProductName("700MB");
                                confFragment.setProductPrice("100");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 422:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("422");
                                confFragment.setProductName("FlashViajero1");
                                confFragment.setProductPrice("60");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 423:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("423");
                                confFragment.setProductName("FlashViajero3");
                                confFragment.setProductPrice("100");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                            case 424:{
                                ConfirmFragment confFragment = new ConfirmFragment();
                                confFragment.setProductId("424");
                                confFragment.setProductName("FlashViajero7");
                                confFragment.setProductPrice("200");
                                confFragment.setProductType("bundle");
                                confFragment.setSrcMsisdn(myMSISDN);
                                confFragment.setDstMsisdn(dstMSISDN);
                                confFragment.setMyTeamId(teamId);
                                confFragment.show(fmtus, "ConfirmaBundle");
                            }break;
                        }
                    }
                });

                planrow.addView(btnPlan);
                // Each product gets its own centered horizontal row holding only its button,
                // appended below earlier rows.
                bundlesLayout.addView(planrow);
            }
        }
    }

    /**
     * Follows the same flow as GetBundleService, but requests GetPlans, fills plansLayout, and
     * uses product type plan and the tag ConfirmaPlan for its confirmations.
     */
    private class GetPlanService extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured in onCreateView like the bundle task's manager; it serves both the loading
         * dialog and the confirmation dialogs.
         */
        private FragmentManager fmtus = getFragmentManager();
        private LoadingFragment lf = new LoadingFragment();
        private List<FlashProduct> plans = new ArrayList<>();

        public GetPlanService(){

        }

        @Override
        protected void onPreExecute() {
            // This task's own loading dialog, separate from the bundle task's, although both use
            // the tag Cargando.
            lf.show(fmtus, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            StringBuilder content = new StringBuilder();
            try {
                // The destination number is appended unencoded as the dn parameter, the same way
                // as in the bundle request.
                URL url = new URL("https://backend.example/ManagerBE/GetPlans?dn="+dstMSISDN);
                Log.d(GetPlanService.class.getCanonicalName(), "https://backend.example/ManagerBE/GetPlans?dn="+dstMSISDN);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(false);
                con.setReadTimeout(120000);
                con.connect();
                // An error status makes getInputStream throw, which the catch below logs, leaving
                // the plan list empty.
                BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    content.append(line + '\n');
                }
                rd.close();
                con.disconnect();
                Log.d(GetPlanService.class.getCanonicalName(), content.toString());
                // The record format matches the bundle response. An empty or whitespace-only body
                // leaves the list empty and no plan rows appear.
                if (!content.toString().trim().equalsIgnoreCase("")) {
                    // Each line: id|name|amount
                    String[] records = content.toString().split("\n");
                    for (String s : records) {
                        String[] aux = s.split("\\|");
                        // Lines with fewer than three fields, including the empty string left by a
                        // blank line, are skipped instead of failing.
                        if (aux.length < 3) continue;
                        FlashProduct fp = new FlashProduct();
                        fp.setId(aux[0]);
                        fp.setName(aux[1]);
                        fp.setAmount(aux[2]);
                        plans.add(fp);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; the loading dialog is still dismissed in onPostExecute
                // because the task completes normally.
                Log.d(GetPlanService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
            }

            // Always true; success or failure shows only as a filled or empty list.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            lf.dismiss();
            // Returns after dismissing the dialog if the fragment was detached while the request
            // ran.
            if (getActivity() == null) return;
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            FlashProduct fpPlan;

            Iterator<FlashProduct> myplans = plans.iterator();

            while (myplans.hasNext()) {
                fpPlan = myplans.next();

                LinearLayout planrow = new LinearLayout(getActivity());
                planrow.setOrientation(LinearLayout.HORIZONTAL);
                planrow.setGravity(Gravity.CENTER);
                planrow.setLayoutParams(layoutFeatures);

                Button btnPlan = new Button(getActivity());
                // The plan id from the first field becomes the view id; it must parse as an int
                // for the switch below to match any case.
                btnPlan.setId(Integer.parseInt(fpPlan.getId()));
                btnPlan.setText(fpPlan.getName());
                btnPlan.setBackgroundResource(R.drawable.button_style_purple);
                btnPlan.setTextColor(Color.WHITE);
                btnPlan.setTypeface(null, Typeface.BOLD);
                btnPlan.setLayoutParams(buttonFeatures);
                // The same width rule as for bundles: the display width minus 100 pixels.
                btnPlan.setWidth(display.getWidth()-100);

                btnPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the content with TopupFragment before any confirmation, so
                        // tapping a plan always leaves this list, even for an id with no case.
                        getActivity().setTitle("Recargas");
                        FragmentManager fmBack = getFragmentManager();
                        TopupFragment backTopupFragment = new TopupFragment();
                        backTopupFragment.setMyTeamId(teamId);
                        backTopupFragment.setMyMSISDN(myMSISDN);
                        fmBack.beginTransaction().replace(R.id.fragment_content, backTopupFragment).commit();
                        // Each case fixes the product id string, name and price shown in the
                        // dialog, with type plan. A button whose id has no case opens no dialog.
                        switch (view.getId()) {
                            case 104042: {
                                ConfirmFragment confFragment100 = new ConfirmFragment();
                                confFragment100.setProductId("104042");
                                confFragment100.setProductName("Flash100");
                                confFragment100.setProductPrice("100");
                                confFragment100.setProductType("plan");
                                confFragment100.setSrcMsisdn(myMSISDN);
                                confFragment100.setDstMsisdn(dstMSISDN);
                                confFragment100.setMyTeamId(teamId);
                                // Shown under the tag ConfirmaPlan through the fragment manager
                                // captured when the task was created.
                                confFragment100.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104030:{
                                ConfirmFragment confFragment150 = new ConfirmFragment();
                                confFragment150.setProductId("104030");
                                confFragment150.setProductName("Flash150");
                                confFragment150.setProductPrice("150");
                                confFragment150.setProductType("plan");
                                confFragment150.setSrcMsisdn(myMSISDN);
                                confFragment150.setDstMsisdn(dstMSISDN);
                                confFragment150.setMyTeamId(teamId);
                                confFragment150.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104032:{
                                ConfirmFragment confFragment200 = new ConfirmFragment();
                                confFragment200.setProductId("104032");
                                confFragment200.setProductName("Flash200");
                                confFragment200.setProductPrice("200");
                                confFragment200.setProductType("plan");
                                confFragment200.setSrcMsisdn(myMSISDN);
                                confFragment200.setDstMsisdn(dstMSISDN);
                                confFragment200.setMyTeamId(teamId);
                                confFragment200.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104034:{
                                ConfirmFragment confFragment300 = new ConfirmFragment();
                                confFragment300.setProductId("104034");
                                confFragment300.setProductName("Flash300");
                                confFragment300.setProductPrice("300");
                                confFragment300.setProductType("plan");
                                confFragment300.setSrcMsisdn(myMSISDN);
                                confFragment300.setDstMsisdn(dstMSISDN);
                                confFragment300.setMyTeamId(teamId);
                                confFragment300.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104036:{
                                ConfirmFragment confFragment1000 = new ConfirmFragment();
                                confFragment1000.setProductId("104036");
                                confFragment1000.setProductName("Flash1000");
                                confFragment1000.setProductPrice("1000");
                                confFragment1000.setProductType("plan");
                                confFragment1000.setSrcMsisdn(myMSISDN);
                                confFragment1000.setDstMsisdn(dstMSISDN);
                                confFragment1000.setMyTeamId(teamId);
                                confFragment1000.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104037:{
                                ConfirmFragment confFragment500 = new ConfirmFragment();
                                confFragment500.setProductId("104037");
                                confFragment500.setProductName("Flash500");
                                confFragment500.setProductPrice("500");
                                confFragment500.setProductType("plan");
                                confFragment500.setSrcMsisdn(myMSISDN);
                                confFragment500.setDstMsisdn(dstMSISDN);
                                confFragment500.setMyTeamId(teamId);
                                confFragment500.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104043:{
                                ConfirmFragment confFragmentLibre100 = new ConfirmFragment();
                                confFragmentLibre100.setProductId("104043");
                                confFragmentLibre100.setProductName("Libre100");
                                confFragmentLibre100.setProductPrice("100");
                                confFragmentLibre100.setProductType("plan");
                                confFragmentLibre100.setSrcMsisdn(myMSISDN);
                                confFragmentLibre100.setDstMsisdn(dstMSISDN);
                                confFragmentLibre100.setMyTeamId(teamId);
                                confFragmentLibre100.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104044:{
                                ConfirmFragment confFragmentLibre150 = new ConfirmFragment();
                                confFragmentLibre150.setProductId("104044");
                                confFragmentLibre150.setProductName("Libre150");
                                confFragmentLibre150.setProductPrice("150");
                                confFragmentLibre150.setProductType("plan");
                                confFragmentLibre150.setSrcMsisdn(myMSISDN);
                                confFragmentLibre150.setDstMsisdn(dstMSISDN);
                                confFragmentLibre150.setMyTeamId(teamId);
                                confFragmentLibre150.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104045:{
                                ConfirmFragment confFragmentLibre200 = new ConfirmFragment();
                                confFragmentLibre200.setProductId("104045");
                                confFragmentLibre200.setProductName("Libre200");
                                confFragmentLibre200.setProductPrice("200");
                                confFragmentLibre200.setProductType("plan");
                                confFragmentLibre200.setSrcMsisdn(myMSISDN);
                                confFragmentLibre200.setDstMsisdn(dstMSISDN);
                                confFragmentLibre200.setMyTeamId(teamId);
                                confFragmentLibre200.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104046:{
                                ConfirmFragment confFragmentVive300 = new ConfirmFragment();
                                confFragmentVive300.setProductId("104046");
                                confFragmentVive300.setProductName("Vive300");
                                confFragmentVive300.setProductPrice("300");
                                confFragmentVive300.setProductType("plan");
                                confFragmentVive300.setSrcMsisdn(myMSISDN);
                                confFragmentVive300.setDstMsisdn(dstMSISDN);
                                confFragmentVive300.setMyTeamId(teamId);
                                confFragmentVive300.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104047:{
                                ConfirmFragment confFragmentVive500 = new ConfirmFragment();
                                confFragmentVive500.setProductId("104047");
                                confFragmentVive500.setProductName("Vive500");
                                confFragmentVive500.setProductPrice("500");
                                confFragmentVive500.setProductType("plan");
                                confFragmentVive500.setSrcMsisdn(myMSISDN);
                                confFragmentVive500.setDstMsisdn(dstMSISDN);
                                confFragmentVive500.setMyTeamId(teamId);
                                confFragmentVive500.show(fmtus, "ConfirmaPlan");
                            }break;
                            case 104048:{
                                ConfirmFragment confFragmentVive1000 = new ConfirmFragment();
                                confFragmentVive1000.setProductId("104048");
                                confFragmentVive1000.setProductName("ViveTotal1000");
                                confFragmentVive1000.setProductPrice("1000");
                                confFragmentVive1000.setProductType("plan");
                                confFragmentVive1000.setSrcMsisdn(myMSISDN);
                                confFragmentVive1000.setDstMsisdn(dstMSISDN);
                                confFragmentVive1000.setMyTeamId(teamId);
                                confFragmentVive1000.show(fmtus, "ConfirmaPlan");
                            }break;
                        }
                    }
                });

                planrow.addView(btnPlan);
                // Rows are appended in the order the server listed the records, since the list is
                // filled and iterated in that order.
                plansLayout.addView(planrow);
            }
        }
    }

}
