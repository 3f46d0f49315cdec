/*
 * Lists the stored messages by title, opening one on tap and deleting it on long press.
 * onCreateView installs both listeners, then calls loadMessages. loadMessages copies every row of
 * DataAdapter.fetchMessages into three parallel arrays and sets a fresh MyNotifAdapter over the
 * titles. The listeners read those arrays by list position. A tap sends that position's title and
 * body to AlertsActivity. A long press deletes that position's id, then reloads so the arrays and
 * the list stay aligned.
 */
package layout;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import mx.valmevan.flashmanagerv2.AlertsActivity;
import mx.valmevan.flashmanagerv2.DataAdapter;
import mx.valmevan.flashmanagerv2.MyNotifAdapter;
import mx.valmevan.flashmanagerv2.R;

/**
 * Bandeja de las notificaciones recibidas: al tocar una se abre su alerta, al mantenerla
 * presionada se borra.
 */
public class InboxFragment extends Fragment {

    private ListView listInbox;
    /**
     * ids, titles and bodies are parallel: index i is cursor row i and list item i. loadMessages
     * replaces all three together.
     */
    private long[] ids;
    private String[] titles;
    private String[] bodies;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        listInbox = (ListView) rootView.findViewById(R.id.listInbox);

        listInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent alertIntent = new Intent(getActivity(), AlertsActivity.class);
                alertIntent.putExtra("titulo", titles[position]);
                alertIntent.putExtra("body", bodies[position]);
                startActivity(alertIntent);
            }
        });

        listInbox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DataAdapter da = new DataAdapter(getActivity());
                da.open();
                da.deleteMessage(ids[position]);
                da.close();
                // Reload right away so the arrays and the adapter drop the deleted row; otherwise
                // later positions would map to the wrong message.
                loadMessages();
                // Returning true consumes the long press, so no tap click follows it.
                return true;
            }
        });

        loadMessages();
        return rootView;
    }

    private void loadMessages() {
        DataAdapter da = new DataAdapter(getActivity());
        da.open();
        Cursor messages = da.fetchMessages();
        ids = new long[messages.getCount()];
        titles = new String[messages.getCount()];
        bodies = new String[messages.getCount()];
        while (messages.moveToNext()) {
            // The cursor starts before row 0, so after the first moveToNext getPosition is 0 and
            // stays within the arrays sized by getCount.
            int i = messages.getPosition();
            ids[i] = messages.getLong(messages.getColumnIndexOrThrow(DataAdapter.MSG_ID));
            titles[i] = messages.getString(messages.getColumnIndexOrThrow(DataAdapter.MSG_TITLE));
            bodies[i] = messages.getString(messages.getColumnIndexOrThrow(DataAdapter.MSG_BODY));
        }
        messages.close();
        da.close();
        listInbox.setAdapter(new MyNotifAdapter(getActivity(), R.layout.template_inbox_notif, titles));
    }
}
