/*
 * Login activity that checks a user's credentials in two stages before opening the main screen. A
 * button click runs ssoLogin, which authenticates the typed user and password against Auth0 with a
 * password grant; on success it saves the user name in shared preferences and starts
 * LoginOperation. LoginOperation fetches the user's profile from the backend as one pipe-separated
 * line and passes its fields to MainActivity as intent extras. A loading dialog covers each stage,
 * and a failure at either stage shows LoginErrorFragment instead. A Handler-driven hide/show
 * sequence for the action bar runs alongside, with onPostCreate hiding the bar shortly after
 * start.
 */
package mx.valmevan.flashmanagerv2;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginScreen extends AppCompatActivity {

    private static final boolean AUTO_HIDE = true;
    /**
     * Milliseconds before the action bar hides again after a touch reaches
     * mDelayHideTouchListener.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Milliseconds between changing mVisible and running the second step of hide() or show().
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * Shared by ssoLogin and LoginOperation to show their dialogs; it is set in onCreate, so
     * neither can run before onCreate.
     */
    private FragmentManager fm;

    /**
     * True while the action bar is meant to be shown; hide() and show() write it and toggle()
     * reads it to pick a direction.
     */
    private boolean mVisible;
    /**
     * One handler for every delayed step, so removeCallbacks on it can cancel a pending step of
     * the opposite direction.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
        }
    };
    /**
     * Second step of show(), run UI_ANIMATION_DELAY ms later; the action bar is null-checked
     * because the theme may not supply one.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        // The bar starts visible; onPostCreate then hides it after 100 ms.
        mVisible = true;
        fm = getFragmentManager();

        // The fields are final so the click listener can read their text at click time rather than
        // at creation.
        final EditText edtTxtUser = (EditText) findViewById(R.id.txtUser);
        final EditText edtTxtPwd = (EditText) findViewById(R.id.txtPwd);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssoLogin(edtTxtUser.getText().toString(), edtTxtPwd.getText().toString());
            }
        });

        // Recuperamos las credenciales del ultimo login
        SharedPreferences loginPref = getApplicationContext().getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);

        // An empty default leaves a field blank when nothing was saved; a successful login removes
        // "pwd", so the password field normally comes up empty.
        edtTxtUser.setText(loginPref.getString("tid", ""));
        edtTxtPwd.setText(loginPref.getString("pwd", ""));

    }

    /**
     * Shows a loading dialog, then authenticates asynchronously, so the method returns before
     * either callback fires. Each callback switches to the UI thread before touching dialogs. On
     * success the same user and passwd, not the returned Credentials, are passed on to
     * LoginOperation.
     */
    private void ssoLogin(final String user, final String passwd) {
        final LoadingFragment lf = new LoadingFragment();
        lf.show(fm,"Cargando...");
        Auth0 auth0 = new Auth0(this);
        auth0.setOIDCConformant(true);

        AuthenticationAPIClient authentication = new AuthenticationAPIClient(auth0);
        authentication
                .login(user, passwd)
                .setAudience(String.format("https://%s/userinfo", getString(R.string.com_auth0_domain)))
                .setGrantType("password")
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onFailure(final AuthenticationException exception) {
                        // Dismissing and showing dialogs touches views, so this work is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lf.dismiss();
                                // Logs both the localized message and the Auth0 description, then
                                // shows the generic error dialog.
                                Log.d(getClass().getCanonicalName(), "Error: " + exception.getLocalizedMessage() + " -> " +  exception.getDescription());
                                LoginErrorFragment lef = new LoginErrorFragment();
                                lef.show(fm, "LoginError");
                            }
                        });
                    }

                    // Login is successful
                    @Override
                    public void onSuccess(@NonNull final Credentials credentials) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lf.dismiss();
                                Log.d(getClass().getCanonicalName(), "Successful auth!");
                                // Guardamos el usuario para evitar que el usuario tenga que volver a ingresar otra vez el tid; el password no se guarda
                                SharedPreferences loginPref = getApplicationContext().getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);
                                // commit() writes synchronously, so the user name is stored before
                                // the backend lookup starts.
                                SharedPreferences.Editor loginPrefEditor = loginPref.edit();
                                loginPrefEditor.putString("tid", user);
                                // Removing "pwd" means the next onCreate fills in only the user
                                // name.
                                loginPrefEditor.remove("pwd");
                                loginPrefEditor.commit();

                                // A new task is created on each login because an AsyncTask
                                // instance can execute only once.
                                LoginOperation lop = new LoginOperation();
                                lop.setUser(user);
                                lop.setPassword(passwd);
                                lop.execute();
                            }
                        });
                    }
                });


        // Logged right after start() returns, before either callback has run.
        Log.d(getClass().getCanonicalName(), authentication.getBaseURL());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // delayedHide cancels any earlier pending hide before scheduling this one.
        delayedHide(100);
    }

    /**
     * Flips the action bar to the opposite of the state recorded in mVisible.
     */
    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Hides the bar at once, records it as hidden, cancels any pending show step and queues the
     * hide step UI_ANIMATION_DELAY (300 ms) later.
     */
    private void hide() {
       
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
       
        mVisible = true;

        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Removing the earlier post first restarts the timer instead of stacking hides: two calls one
     * second apart with 3000 ms produce one hide, 3 s after the second call.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Each touch restarts the hide timer while AUTO_HIDE is on; returning false lets the touched
     * view still handle the event.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    /**
     * Backend profile lookup run after Auth0 accepts the credentials. setUser must be called
     * before execute, since the user is the only value sent; the password is stored but not used
     * in the request. doInBackground fills loginResult and onPostExecute, on the UI thread, either
     * starts MainActivity or shows the error dialog.
     */
    private class LoginOperation extends AsyncTask<Void, Void, Boolean> {

        private String user = "";
        private String password = "";
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        private LoginResult loginResult = new LoginResult();
        private LoadingFragment lf = new LoadingFragment();
        /**
         * First field of the backend response, stored as the MSISDN.
         */
        private String dn = "";

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, adding a second loading dialog for this
            // stage.
            lf.show(fm, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder content = new StringBuilder();
            try{
                // Encodes the user for the query string, e.g. "a b" becomes "a+b".
                String encodedUser = URLEncoder.encode(user, "UTF-8");
                URL url = new URL("https://backend.example/FlashManagerBE/GetMyFlash2?tid=" + encodedUser);
                Log.d(getClass().getCanonicalName(), "https://backend.example/FlashManagerBE/GetMyFlash2?tid=" + encodedUser);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                // Read timeout of 120000 ms, two minutes; the connect timeout keeps its default.
                connection.setReadTimeout(120000);

                connection.connect();
                Log.d(getClass().getCanonicalName(), "Conected!");
                BufferedReader buffer = new BufferedReader( new InputStreamReader(connection.getInputStream()));

                String s = "";
                // Lines are joined back with "\n", so the last field carries a trailing newline
                // that trim() removes.
                while((s = buffer.readLine()) != null){
                    Log.d(getClass().getCanonicalName(), s);
                    content.append(s + "\n");
                }
                buffer.close();
                connection.disconnect();
                Log.d(getClass().getCanonicalName(), "Resultado:" + content.toString());
                String[] blParams = content.toString().split("\\|");
                dn = blParams[0].trim();

                loginResult.setTeamId(user);
                loginResult.setMsisdn(dn);
                loginResult.setWebalias(blParams[1].trim());
                loginResult.setName(blParams[2].trim());
                loginResult.setEmailBL(blParams[3].trim());
                loginResult.setFotografia(blParams[4].trim());

            }catch (Exception e){
                // Any failure, whether encoding, network, an error HTTP status from getInputStream
                // or a short response, marks the result as an error and returns false.
                loginResult.setResult("ERROR");
                loginResult.setDescription(e.getMessage());
                Log.d(LoginScreen.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The loading dialog is dismissed on both outcomes before branching.
            lf.dismiss();
            if(aBoolean) {

                getApplicationContext().getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);

                // Login correcto
                Intent mainIntent = new Intent(LoginScreen.this, MainActivity.class);
                // Extra keys here must match the names MainActivity reads in its onCreate.
                mainIntent.putExtra("tid", loginResult.getTeamId().trim());
                mainIntent.putExtra("msisdn", loginResult.getMsisdn().trim());
                mainIntent.putExtra("nombreBL", loginResult.getName().trim());
                mainIntent.putExtra("webalias", loginResult.getWebalias().trim());
                mainIntent.putExtra("emailBL", loginResult.getEmailBL().trim());
                mainIntent.putExtra("fotografia", loginResult.getFotografia().trim());

                startActivity(mainIntent);
            }else{
                LoginErrorFragment lef = new LoginErrorFragment();
                lef.show(fm, "LoginError");
            }
        }

    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so back leaves
        // the app instead of returning to an earlier screen.
        finishAffinity();
    }
}
