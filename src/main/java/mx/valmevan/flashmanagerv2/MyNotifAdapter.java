/*
 * List adapter that turns each string in titles into one row built from the template_inbox_notif
 * layout, showing that string as the row's title. The activity passed in supplies the inflater,
 * and the same array goes to the superclass, which sets the row count.
 */
package mx.valmevan.flashmanagerv2;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyNotifAdapter extends ArrayAdapter {

    private final Activity context;
    private String[] titles;

    public MyNotifAdapter(@NonNull Activity context, @LayoutRes int resource, String[] titles) {
        super(context, resource, titles);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.template_inbox_notif, null, true);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtViewNotifTitle);
        txtTitle.setText(titles[position]);
        Log.d(getClass().getCanonicalName(), "Creando opcion " + titles[position]);
        return view;
    }
}
