/*
 * Main screen after login: it copies the user's session values from the intent extras and uses
 * them to drive a navigation drawer that swaps fragments into fragment_content. Each drawer choice
 * sets the title and subtitle and builds a new fragment, passing the team id or MSISDN it needs.
 * BalanceService fetches the balance for the MSISDN and shows it in the subtitle, and
 * LoadBLImageService downloads the profile photo into the drawer header. Tapping the header's ID,
 * name or photo opens ProfileFragment. The close item blanks the stored login and finishes the
 * app.
 */
package mx.valmevan.flashmanagerv2;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import layout.AdtCoverageFragment;
import layout.AdtCustomersFragment;
import layout.AdtProspectFragment;
import layout.CustomersFragment;
import layout.GuideFragment;
import layout.InboxFragment;
import layout.ProfileFragment;
import layout.SalesFragment;
import layout.TopupFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Session values copied from LoginScreen's extras in onCreate; fragments, click listeners and
     * background tasks read them afterwards.
     */
    private String teamid;
    private String msisdn;
    private String nombreBL;
    private String webalias;
    private String emailBL;
    private String fotografia;
    /**
     * Header views are assigned in onCreateOptionsMenu, not onCreate, so they stay null until the
     * options menu has been created.
     */
    private TextView txtBLName;
    private TextView txtBLID;
    private ImageView imgFotoBL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation button to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Recuperamos las variables de sesion
        teamid = getIntent().getExtras().getString("tid");
        msisdn = getIntent().getExtras().getString("msisdn");
        nombreBL = getIntent().getExtras().getString("nombreBL");
        webalias = getIntent().getExtras().getString("webalias");
        emailBL = getIntent().getExtras().getString("emailBL");
        fotografia = getIntent().getExtras().getString("fotografia");
        Log.d(MainActivity.class.getCanonicalName(), "Bienvenido " + nombreBL + "!");
        // The first screen is top-up, the same view the nav_topup item opens.
        setTitle("Recargas");

        FragmentManager fm = getFragmentManager();
        TopupFragment tuf = new TopupFragment();
        tuf.setMyMSISDN(msisdn);
        tuf.setMyTeamId(teamid);
        // replace without a back stack, so back never steps through earlier fragments.
        fm.beginTransaction().replace(R.id.fragment_content, tuf).commit();
        // The subtitle stays empty until this task finishes and fills in the balance.
        BalanceService bs = new BalanceService();
        bs.execute();

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it exit the whole
        // app.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishAffinity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        txtBLName = (TextView) findViewById(R.id.txtBLName);
        txtBLName.setText(nombreBL);

        txtBLID = (TextView) findViewById(R.id.txtBLID);
        txtBLID.setText("BL ID: " + teamid);

        imgFotoBL = (ImageView) findViewById(R.id.imgBL);

        //Seteamos la imagen de acuerdo al pais del BL
        if(teamid.startsWith("68")){
            menu.getItem(1).setIcon(R.drawable.co30x30);
        }else{
            menu.getItem(1).setIcon(R.drawable.mx30x30);
        }

        // The photo is downloaded again each time the options menu is created.
        LoadBLImageService imageService = new LoadBLImageService();
        imageService.execute();

        // The ID, name and photo listeners do the same thing: each builds a new ProfileFragment
        // from the session values, replaces the content with it and closes the drawer.
        txtBLID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("Mi Perfil");
                getSupportActionBar().setSubtitle("BL ID: " + teamid);
                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setTeamId(teamid);
                profileFragment.setMsisdn(msisdn);
                profileFragment.setEmail(emailBL);
                profileFragment.setName(nombreBL);
                profileFragment.setFoto(fotografia);
                profileFragment.setWebalias(webalias);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.fragment_content, profileFragment ).commit();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        txtBLName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("Mi Perfil");
                getSupportActionBar().setSubtitle("BL ID: " + teamid);
                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setTeamId(teamid);
                profileFragment.setMsisdn(msisdn);
                profileFragment.setEmail(emailBL);
                profileFragment.setName(nombreBL);
                profileFragment.setFoto(fotografia);
                profileFragment.setWebalias(webalias);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.fragment_content, profileFragment ).commit();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        imgFotoBL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("Mi Perfil");
                getSupportActionBar().setSubtitle("BL ID: " + teamid);
                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setTeamId(teamid);
                profileFragment.setMsisdn(msisdn);
                profileFragment.setEmail(emailBL);
                profileFragment.setName(nombreBL);
                profileFragment.setFoto(fotografia);
                profileFragment.setWebalias(webalias);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.fragment_content, profileFragment ).commit();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Action bar items get only the default handling from the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch sets the title and subtitle and replaces the content with a new fragment
     * carrying the session values it needs. The drawer is then closed in every case, and returning
     * true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_topup) {
            setTitle("Recargas");
            // This branch does not set a subtitle itself; BalanceService writes the balance there
            // when it completes.
            BalanceService bs = new BalanceService();
            bs.execute();

            FragmentManager fm = getFragmentManager();
            TopupFragment tuf = new TopupFragment();
            tuf.setMyMSISDN(msisdn);
            tuf.setMyTeamId(teamid);
            fm.beginTransaction().replace(R.id.fragment_content, tuf ).commit();
        } else if (id == R.id.nav_customers) {
            setTitle("Mis Clientes Flash Mobile");
            getSupportActionBar().setSubtitle("Clientes directos con mi ID " + teamid);
            FragmentManager fm = getFragmentManager();
            CustomersFragment customersFragment = new CustomersFragment();
            customersFragment.setMyTeamid(teamid);
            customersFragment.setMyMsisdn(msisdn);
            fm.beginTransaction().replace(R.id.fragment_content, customersFragment ).commit();
        } else if (id == R.id.nav_sales) {
            setTitle("Historial de ventas");
            getSupportActionBar().setSubtitle("Ventas de recargas, Planes y Paquetes Flash Mobile");
            FragmentManager fm = getFragmentManager();
            SalesFragment salesFragment = new SalesFragment();
            salesFragment.setMyTeamid(teamid);
            fm.beginTransaction().replace(R.id.fragment_content, salesFragment).commit();
        } else if (id == R.id.nav_guide) {
            setTitle("Gu\u00eda de uso");
            getSupportActionBar().setSubtitle("Claves para utilizar Flash Manager");
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_content, new GuideFragment() ).commit();
        } else if (id == R.id.nav_adt_location) {
            setTitle("Cobertura Flash Seguridad");
            getSupportActionBar().setSubtitle("Cobertura Nacional de ADT");
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_content, new AdtCoverageFragment() ).commit();
        } else if (id == R.id.nav_prospect_hmsec) {
            setTitle("Mis Prospectos ADT");
            getSupportActionBar().setSubtitle("En proceso de verificaci\u00f3n");
            FragmentManager fm = getFragmentManager();
            AdtProspectFragment prospectFragment = new AdtProspectFragment();
            prospectFragment.setTeamId(teamid);
            fm.beginTransaction().replace(R.id.fragment_content, prospectFragment ).commit();
        } else if (id == R.id.nav_customers_hmsec) {
            setTitle("Mis Clientes Flash Seguridad");
            getSupportActionBar().setSubtitle("Clientes directos con mi ID " + teamid);
            FragmentManager fm = getFragmentManager();
            AdtCustomersFragment customerFragment = new AdtCustomersFragment();
            customerFragment.setTeamId(teamid);
            fm.beginTransaction().replace(R.id.fragment_content, customerFragment).commit();
        }  else if (id == R.id.nav_close) {
            // Blanks the stored user and password with a synchronous commit, so the login screen
            // opens empty next time, then closes every activity in the task.
            SharedPreferences loginPref = getApplicationContext().getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);
            SharedPreferences.Editor loginPrefEditor = loginPref.edit();
            loginPrefEditor.putString("tid", "");
            loginPrefEditor.putString("pwd", "");
            loginPrefEditor.commit();
            finishAffinity();
        } else if(id == R.id.nav_inbox){
            setTitle("Notificaciones");
            getSupportActionBar().setSubtitle("");
            FragmentManager fm = getFragmentManager();
            InboxFragment inboxFragment = new InboxFragment();
            fm.beginTransaction().replace(R.id.fragment_content, inboxFragment).commit();
        }

        // Runs after every branch, including nav_close.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the balance for msisdn and shows the response text in the action bar subtitle. It
     * always reports success; a failure only changes the text to "N/D".
     */
    private class BalanceService extends AsyncTask<Void, Void, Boolean> {
        /**
         * Both fields are initialised when the task is constructed on the UI thread, before
         * execute.
         */
        private FragmentManager fmbs = getFragmentManager();
        private LoadingFragment lf = new LoadingFragment();
        private String balance = "N/D";

        @Override
        protected void onPreExecute() {
            lf.show(fmbs, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder content = new StringBuilder();
            try{
                URL url = new URL("https://backend.example/FlashManagerBE/GetBalance?dn=" + msisdn);
                Log.d(BalanceService.class.getCanonicalName(), "https://backend.example/FlashManagerBE/GetBalance?dn=" + msisdn);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(120000);

                connection.connect();
                BufferedReader buffer = new BufferedReader( new InputStreamReader(connection.getInputStream()));

                String s = "";
                while((s = buffer.readLine()) != null){
                    // The balance is the whole body as read, each line followed by "\n"; a
                    // one-line body 150.00 gives the subtitle "Mi saldo actual $150.00" followed
                    // by a newline.
                    content.append(s + "\n");
                }
                buffer.close();
                connection.disconnect();
                Log.d(BalanceService.class.getCanonicalName(), content.toString());

                balance = content.toString();

            }catch (Exception e){
                // Any failure leaves the subtitle reading "Mi saldo actual $N/D".
                balance = "N/D";
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            lf.dismiss();
            getSupportActionBar().setSubtitle("Mi saldo actual $" + balance);
        }
    }

    /**
     * Downloads the image at the fotografia URL on a background thread and decodes it; any
     * failure, such as a bad URL, an I/O error or data that will not decode, yields null.
     */
    private class LoadBLImageService extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try{
                URL url = new URL(fotografia);
                // If getContent returns something other than an InputStream, the
                // ClassCastException is caught below and null is returned.
                InputStream in = (InputStream)url.getContent();
                bitmap= BitmapFactory.decodeStream(in);
                in.close();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves whatever image the header already shows.
            if(result != null) {
                imgFotoBL.setImageBitmap(result);
            }
        }
    }
}
