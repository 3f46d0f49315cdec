/*
 * Shows a dialog confirming a plan change. The caller passes the product text through setProduct
 * before showing it. onSaveInstanceState stores that text under "product", and onCreateView
 * restores it from the saved bundle when one exists before writing it into the txtOkPlanProduct
 * label.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fragment para mostrar una confirmacion de un cambio de plan correcto.
 */
public class OkPlanFragment extends DialogFragment {
    private String product;

    public OkPlanFragment() {
        // Requires empty public constructor
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("product", product);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ok_plan, container, false);
        // A recreated fragment comes from the empty constructor without setProduct, so the saved
        // bundle is then the only source of the product.
        if (savedInstanceState != null) {
            product = savedInstanceState.getString("product");
        }
        TextView txtOkPlanProduct = rootView.findViewById(R.id.txtOkPlanProduct);
        txtOkPlanProduct.setText(product);
        return rootView;
    }
}
