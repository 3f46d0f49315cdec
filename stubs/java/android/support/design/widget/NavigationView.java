// Stand-in for the design support library's NavigationView: a vertical list with the
// app:headerLayout on top and one tappable row per item of the app:menu resource.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import mx.valmevan.flashmanagerv2.R;

/**
 * Extends LinearLayout here, while the design library's NavigationView is a FrameLayout subclass
 * that shows its menu in a RecyclerView.
 */
public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int headerRes = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        int menuRes = a.getResourceId(R.styleable.NavigationView_menu, 0);
        a.recycle();

        if (headerRes != 0) {
            LayoutInflater.from(context).inflate(headerRes, this, true);
        }
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                TextView row = new TextView(context);
                row.setText(item.getTitle());
                row.setPadding(32, 32, 32, 32);
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener's boolean is ignored here; the library shows the item
                            // as checked when it returns true.
                            listener.onNavigationItemSelected(item);
                        }
                    }
                });
                addView(row);
            }
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
