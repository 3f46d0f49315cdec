/*
 * Runs a two-step coverage lookup. Choosing a state in the first spinner starts a background GET
 * that returns one municipality per line, and those lines fill the second spinner. Choosing a
 * municipality starts a second GET, whose plain-text reply becomes colored status labels. Both
 * tasks share the fragment's two result TextViews and its FragmentManager, and each shows a
 * loading dialog in onPreExecute and dismisses it in onPostExecute. The municipality listener is
 * attached only after the first request finishes, and it passes that task's state name on to the
 * second request.
 */
package layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mx.valmevan.flashmanagerv2.AdtWhatsThisCoverage;
import mx.valmevan.flashmanagerv2.LoadingFragment;
import mx.valmevan.flashmanagerv2.R;

public class AdtCoverageFragment extends Fragment {

    /**
     * These two labels are cleared on every new state or municipality selection, so a result from
     * an earlier choice never stays on screen.
     */
    private TextView txtViewValidacion;
    private TextView txtViewVerificada;
    private Spinner spinnerEstado;
    private Spinner spinnerMunicipio;
    /**
     * Set in onCreateView and used by both tasks and the help dialog, so it is null until the view
     * has been created.
     */
    private FragmentManager fm;

    /* Required constructor */
    public AdtCoverageFragment(){ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_adt_coverage, container, false);
        fm = getFragmentManager();

        txtViewValidacion = (TextView) rootView.findViewById(R.id.txtViewValidacion);
        txtViewVerificada = (TextView) rootView.findViewById(R.id.txtViewVerificada);

        txtViewValidacion.setText("");
        txtViewVerificada.setText("");

        spinnerMunicipio = (Spinner) rootView.findViewById(R.id.spinnerMunicipio);
        spinnerEstado = (Spinner) rootView.findViewById(R.id.spinnerEstado);

        // Final so the listener below can read it. Index 0 is a prompt, and positions map straight
        // to names: position 3 gives "Baja California Sur".
        final List<String> listaEstados = new ArrayList<String>();

        listaEstados.add("-- Selecciona un estado --");
        listaEstados.add("Aguascalientes");
        listaEstados.add("Baja California Norte");
        listaEstados.add("Baja California Sur");
        listaEstados.add("Campeche");
        listaEstados.add("Chiapas");
        listaEstados.add("Chihuahua");
        listaEstados.add("Ciudad de Mexico");
        listaEstados.add("Coahuila");
        listaEstados.add("Colima");
        listaEstados.add("Durango");
        listaEstados.add("Estado de Mexico");
        listaEstados.add("Guanajuato");
        listaEstados.add("Guerrero");
        listaEstados.add("Hidalgo");
        listaEstados.add("Jalisco");
        listaEstados.add("Michoacan");
        listaEstados.add("Morelos");
        listaEstados.add("Nayarit");
        listaEstados.add("Nuevo Leon");
        listaEstados.add("Oaxaca");
        listaEstados.add("Puebla");
        listaEstados.add("Queretaro");
        listaEstados.add("Quintana Roo");
        listaEstados.add("San Luis Potosi");
        listaEstados.add("Sinaloa");
        listaEstados.add("Sonora");
        listaEstados.add("Tabasco");
        listaEstados.add("Tlaxcala");
        listaEstados.add("Veracruz");
        listaEstados.add("Yucatan");
        listaEstados.add("Zacatecas");

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,listaEstados);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEstado.setAdapter(dataAdapter);

        // Spinner reports its initial selection of position 0 once it is laid out, so the position
        // check keeps that prompt from sending a request.
        spinnerEstado.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                txtViewValidacion.setText("");
                txtViewVerificada.setText("");
                if(position != 0){
                    // A new task is built for each selection because an AsyncTask instance can be
                    // executed only once.
                    GetMunicipiosService municipiosService = new GetMunicipiosService();
                    municipiosService.setEstado(listaEstados.get(position));
                    municipiosService.execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView txtViewCovWhatsthis = (TextView) rootView.findViewById(R.id.txtViewCovWhatsThis);
        // Underlining is the only visual hint that this label can be clicked.
        txtViewCovWhatsthis.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        /* When the "what's this" TextView is clicked, show DialogFragment explaining the coverage check */
        txtViewCovWhatsthis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdtWhatsThisCoverage whatsThisCoverage = new AdtWhatsThisCoverage();
                whatsThisCoverage.show(fm, "\u00bfQue Es?");
            }
        });



        return rootView;
    }

    /**
     * Service to get Municipios list from Origin-Backend
     * It sends via GET a String Estado, the server responses with Sting Municipios
     * all Municipios separated by "\n" character
     */
    private class GetMunicipiosService extends AsyncTask<Void, Void, Boolean> {

        /**
         * Must be set through setEstado before execute. If it is still null, the replace call in
         * doInBackground throws, the exception is caught, and the task reports failure.
         */
        private String estado;
        /**
         * Raw response body with a "\n" after every line. It stays null when the request fails,
         * which is why onPostExecute reads it only when the result is true.
         */
        private String municipios;
        private LoadingFragment loadingFragment;

        public GetMunicipiosService() {
            loadingFragment = new LoadingFragment();
        }

        public void setEstado(String estado){
            this.estado = estado;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is already visible while
            // the network call runs.
            loadingFragment.show(fm, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Log.d(GetMunicipiosService.class.getCanonicalName(), "Se ha seleccionado Estado: " + estado);
            URL url;
            HttpURLConnection urlConnection = null;
            String line;
            StringBuilder jsonResults = new StringBuilder();

            BufferedReader reader = null;
            Boolean isSucess = true;

            try {
                // Spaces become %20 so multi-word names fit in the query string, for example
                // "Nuevo Leon" becomes "Nuevo%20Leon".
                url = new URL("https://backend.example/FlashManagerBE/GetAdtMunicipios?estado=" + estado.replace(" ", "%20"));
                Log.d(GetMunicipiosService.class.getCanonicalName(), "https://backend.example/FlashManagerBE/GetAdtMunicipios?estado=" + estado.replace(" ", "%20"));
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                // The read timeout is 120000 ms, so the call waits up to two minutes for data once
                // connected.
                urlConnection.setReadTimeout(120000);
                urlConnection.connect();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // readLine strips the line terminators, and appending "\n" gives one uniform
                // separator per line, so a body of "A\r\nB" is stored as "A\nB\n".
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line + "\n");
                }
                reader.close();
                urlConnection.disconnect();
                Log.d(GetMunicipiosService.class.getCanonicalName(), jsonResults.toString());

                municipios = jsonResults.toString();

            } catch (Exception e) {
                Log.e(GetMunicipiosService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                // Any exception, such as a malformed URL, an I/O error or a null state, becomes a
                // false result instead of crashing the background thread.
                isSucess = false;
            }
            return isSucess;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the activity check so it is closed even when the
            // fragment has been detached.
            loadingFragment.dismiss();
            // getActivity returns null once the fragment is detached, and the adapter below needs
            // a Context, so the method stops here.
            if (getActivity() == null) return;

            final List<String> listaMunicipios = new ArrayList<String>();
            // The prompt is always the first entry. On failure the spinner holds only this prompt,
            // so no municipality can be picked.
            listaMunicipios.add("-- Selecciona una localidad --");

            if (result == true) {
                // split drops trailing empty strings, so the final "\n" adds no blank entry:
                // "A\nB\n" yields ["A","B"]. A blank line in the middle would still produce an
                // empty item.
                String[] arrayMunicipios = municipios.split("\n");

                for (String municipio : arrayMunicipios) {
                    listaMunicipios.add(municipio.trim());
                }
            }

            ArrayAdapter<String> dataAdapterMunicipio;
            // Setting a new adapter resets the spinner to position 0, which clears any earlier
            // municipality choice.
            dataAdapterMunicipio = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaMunicipios);
            dataAdapterMunicipio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMunicipio.setAdapter(dataAdapterMunicipio);

            // The listener is attached here so it captures this call's listaMunicipios and this
            // task's estado, both of which are needed for the validation request.
            spinnerMunicipio.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    txtViewValidacion.setText("");
                    txtViewVerificada.setText("");

                    if (position != 0) {
                        // The state comes from the finished task rather than from the state
                        // spinner, so it always matches the list that was loaded.
                        GetValidacionService validacionService = new GetValidacionService();
                        validacionService.setEstado(estado);
                        validacionService.setMunicipio(listaMunicipios.get(position));
                        validacionService.execute();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }


    private class GetValidacionService extends AsyncTask<Void, Void, Boolean> {

        private String estado;
        private String municipio;
        /**
         * Starts empty so the contains checks in onPostExecute have a non-null string to test.
         */
        private String validacion = "";
        private LoadingFragment loadingFragment;

        public GetValidacionService() {
            loadingFragment = new LoadingFragment();
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public void setMunicipio(String municipio) {
            this.municipio = municipio;
        }

        @Override
        protected void onPreExecute() {
            loadingFragment.show(fm, "Cargando");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            String line;
            StringBuilder jsonResults = new StringBuilder();

            Log.d(GetValidacionService.class.getCanonicalName(), estado + " -> " + municipio);

            BufferedReader reader = null;
            Boolean isSucess = true;
            try {
                url = new URL("https://backend.example/FlashManagerBE/GetAdtValidacion?estado=" + estado.replace(" ", "%20")
                        + "&municipio=" + municipio.replace(" ", "%20"));
                Log.d(GetValidacionService.class.getCanonicalName(), "https://backend.example/FlashManagerBE/GetAdtValidacion?estado=" + estado.replace(" ", "%20")
                        + "&municipio=" + municipio.replace(" ", "%20"));

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setReadTimeout(120000);
                urlConnection.connect();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line + "\n");
                }
                reader.close();
                urlConnection.disconnect();
                Log.d(GetValidacionService.class.getCanonicalName(), jsonResults.toString());
                // Trimming removes the "\n" appended after the last line, so the exact comparisons
                // in onPostExecute can match a single-line reply.
                validacion = jsonResults.toString().trim();

            } catch (Exception e) {
                Log.e(GetMunicipiosService.class.getCanonicalName(), String.valueOf(e.getLocalizedMessage()));
                isSucess = false;
            }
            return isSucess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingFragment.dismiss();
            // On failure nothing is written, and both labels stay blank because they were cleared
            // when the selection was made.
            if (result == true) {
                // This is a substring check anywhere in the reply, so any reply containing "NO
                // AUTORIZADA" shows red whatever else it holds.
                if(validacion.contains("NO AUTORIZADA")){
                    txtViewValidacion.setTextColor(Color.RED);
                    txtViewValidacion.setText("ZONA NO AUTORIZADA");
                    txtViewVerificada.setText("");
                }
                else{
                    if(validacion.contains("ZONA AUTORIZADA")){
                        txtViewValidacion.setTextColor(Color.GREEN);
                        txtViewValidacion.setText("ZONA AUTORIZADA");
                        // The whole reply must equal this value, ignoring case, so "zona
                        // autorizada|verificada" also matches. If the part after the pipe is
                        // anything else, the second label stays blank.
                        if(validacion.trim().equalsIgnoreCase("ZONA AUTORIZADA|VERIFICADA")){
                            txtViewVerificada.setTextColor(Color.GREEN);
                            txtViewVerificada.setText("CON VERIFICACI\u00d3N");
                        }
                        else{
                            if(validacion.trim().equalsIgnoreCase("ZONA AUTORIZADA|NO VERIFICADA")){
                                txtViewVerificada.setTextColor(Color.RED);
                                txtViewVerificada.setText("SIN VERIFICACI\u00d3N");
                            }
                        }
                    }
                    else{
                        // Every other reply, including an empty body, falls through to this red
                        // service-unavailable message.
                        txtViewValidacion.setTextColor(Color.RED);
                        txtViewValidacion.setText("SERVICIO NO DISPONIBLE");
                        txtViewVerificada.setText("");
                    }
                }
            }
        }
    }

}
