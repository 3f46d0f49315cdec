/*
 * Shows a profile whose values are pushed in through the setters before the view is built: name,
 * team id, number, and a store address made from the web alias. onCreateView reads those fields
 * once, so a setter called afterwards does not change what is already on screen. The copy and
 * share buttons both send the same promotional text ending in the store address, one to the
 * clipboard and one to a system share chooser. The photo is fetched off the main thread from the
 * address in foto and is only shown if it decodes into a bitmap.
 */
package layout;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import mx.valmevan.flashmanagerv2.R;

public class ProfileFragment extends Fragment {
    /**
     * Filled by the setters and read when the view is created or when the photo task runs; none of
     * them is checked for null here.
     */
    private String webalias;
    private String teamId;
    private String name;
    private String msisdn;
    private String email;
    private String foto;

    ImageButton btnCopy;
    ImageButton btnShare;

    TextView txtBlName;
    TextView txtBLMsisdn;
    TextView txtBLID;
    TextView txtStore;

    ImageView fotoPerfil;

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebalias(String webalias) {
        this.webalias = webalias;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        txtBlName = (TextView)rootView.findViewById(R.id.txtProfileName);
        txtBlName.setText(name);

        txtBLID = (TextView)rootView.findViewById(R.id.txtProfileBLID);
        txtBLID.setText(teamId);

        txtBLMsisdn = (TextView)rootView.findViewById(R.id.txtProfileFlashNumber);
        txtBLMsisdn.setText(msisdn);

        txtStore=(TextView)rootView.findViewById(R.id.txtProfileStore);
        // The alias becomes the first label of a fixed host name, so an alias "ana" gives an
        // address whose host starts with "ana.".
        txtStore.setText("http://"+webalias+".nova.example");

        btnCopy = (ImageButton)rootView.findViewById(R.id.imgBtnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The root view's context is used because the listener is an anonymous class and
                // has no context of its own.
                Context context = rootView.getContext();

                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard keeps one primary clip, so setting this replaces whatever the user
                // had copied before.
                ClipData clip = ClipData.newPlainText("Nova", "Visita mi tienda en linea de Nova, donde podr\u00e1s encontrar los mejores servicios para ti y tu familia.\n\n"+"http://"+webalias+".nova.example");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Tu tienda personalizada ha sido copiada", Toast.LENGTH_SHORT).show();
            }
        });

        btnShare = (ImageButton)rootView.findViewById(R.id.imgBtnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SEND with a text/plain type and EXTRA_TEXT lets any app that accepts
                // plain text receive the message; the chooser asks the user every time instead of
                // using a default app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Visita mi tienda en linea de Nova, donde podr\u00e1s encontrar los mejores servicios para ti y tu familia.\n\n"+"http://"+webalias+".nova.example");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartir mi tienda personalizada Nova"));
            }
        });

        fotoPerfil = (ImageView)rootView.findViewById(R.id.imgProfileBL);
        // A new task starts each time the view is created, so recreating the view downloads the
        // photo again.
        LoadProfileImageService profileFotoLoad = new LoadProfileImageService();
        profileFotoLoad.execute();

        return rootView;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so only
     * onPostExecute touches fotoPerfil.
     */
    private class LoadProfileImageService extends AsyncTask<Void, Void,Bitmap> {
        public LoadProfileImageService() {}

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // A null or malformed address, a network error or a failed read all land in the
                // catch, and the method then returns null.
                URL url = new URL(foto);
                InputStream in = (InputStream)url.getContent();
                // decodeStream returns null when the bytes are not an image it can decode, which
                // is handled the same way as a failed download.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On null the image the layout already holds stays in place.
            if(bitmap!= null){
                fotoPerfil.setImageBitmap(bitmap);
            }
        }
    }


}
