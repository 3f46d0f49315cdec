/*
 * Drives the three ADT screens of MainActivity through the drawer, as a signed-in user, against
 * the test backend. The coverage test picks states and localities in the two spinners and reads
 * the answer back as text and color pairs. It also checks that the "what's this" link opens its
 * dialog. The prospect and customer tests turn each two-row record of a dynamic list into its
 * icon's drawable name plus its visible texts without the column labels, and compare the whole
 * list.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdtTest extends BackendTestBase {
    @Test
    public void coverageTellsWhetherAdtServesEachLocalityOfAState() throws Exception {
        MainActivity activity = open(signedIn(), "Cobertura ADT");
        Spinner estados = (Spinner) activity.findViewById(R.id.spinnerEstado);
        Spinner municipios = (Spinner) activity.findViewById(R.id.spinnerMunicipio);

        choose(estados, "Jalisco");
        // Choosing a state loads its localities, and the list always starts with the prompt item
        // at position 0.
        assertEquals(Arrays.asList("-- Selecciona una localidad --", "Guadalajara", "Zapopan",
                "San Pedro Tlaquepaque", "Lagos de Moreno"), items(municipios));
        choose(municipios, "Guadalajara");
        // The answer reads text, color, text, color. An authorized and verified locality shows
        // both lines in green.
        assertEquals(Arrays.asList("ZONA AUTORIZADA", GREEN, "CON VERIFICACIÓN", GREEN), answer(activity));
        choose(municipios, "Lagos de Moreno");
        // The second line is empty here, so answer() reports its color as null rather than
        // whatever color was left over.
        assertEquals(Arrays.asList("ZONA NO AUTORIZADA", RED, "", null), answer(activity));
        choose(estados, "Nuevo Leon");
        choose(municipios, "San Nicolas de los Garza");
        // Changing the state replaces the locality list before the locality is picked. An
        // authorized zone without verification has its second line in red.
        assertEquals(Arrays.asList("ZONA AUTORIZADA", GREEN, "SIN VERIFICACIÓN", RED), answer(activity));

        // The prompts check nothing: no validation, no new list of localities.
        choose(municipios, "-- Selecciona una localidad --");
        assertEquals(Arrays.asList("", null, "", null), answer(activity));
        choose(estados, "-- Selecciona un estado --");
        // The four items are the list loaded for the previous state, which stays because the state
        // prompt triggers no load.
        assertEquals(4, municipios.getCount());

        activity.findViewById(R.id.txtViewCovWhatsThis).performClick();
        // Idling runs the click's pending fragment transaction, so the dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("¿Que Es?") instanceof AdtWhatsThisCoverage);
    }

    @Test
    public void prospectsShowTheirStatusIconPlanAndDates() throws Exception {
        assertEquals(Arrays.asList(
                "addprospect [ROSA MARIA DELGADO, Cuenta: 1001234567, Id Cliente: N/D, Plan Contratado: KIT IP,"
                + " 2017-05-20, SOLICITUD INGRESADA, N/D, Solicitud recibida, pendiente de validacion]",
                "rejectedprospect [JORGE LUIS MENDOZA, Cuenta: 1001234568, Id Cliente: CL-44120, Plan Contratado:"
                + " KIT DUAL, 2017-05-11, SOLICITUD RECHAZADA, N/D, Historial crediticio no aprobado]",
                "agendada [PATRICIA GOMEZ SALINAS, Cuenta: 1001234569, Id Cliente: CL-44135, Plan Contratado: KIT"
                + " SOBREPONER, 2017-05-18, INSTALACION AGENDADA, 2017-06-02, Instalacion programada por la manana]",
                "pendiente [FERNANDO RUIZ OCHOA, Cuenta: 1001234570, Id Cliente: CL-44150, Plan Contratado: SMART"
                + " SECURITY IMG, 2017-05-22, EN VALIDACION, N/D, Documentos en revision]"),
                records(open(signedIn(), "Mis Prospectos ADT"), R.id.AdtProspectsDynamicList));
    }

    @Test
    public void adtCustomersShowWhetherTheyAreActive() throws Exception {
        assertEquals(Arrays.asList(
                "adtcovok [ALEJANDRO CASTILLO VEGA, Cuenta: 2000111222, Id Cliente: CL-40001,"
                + " Fecha de Activación: 2017-01-15, KIT IP, ACTIVO]",
                "adtcovnok [MARIANA LOPEZ IBARRA, Cuenta: 2000111223, Id Cliente: CL-40002,"
                + " Fecha de Activación: 2016-11-03, KIT DUAL, SUSPENDIDO]",
                "adtcovok [RICARDO FLORES NAVA, Cuenta: 2000111224, Id Cliente: CL-40003,"
                + " Fecha de Activación: 2017-03-27, SMART SECURITY IMG, ACTIVO]"),
                records(open(signedIn(), "Mis Clientes ADT"), R.id.AdtCustomersDynamicList));
    }

    private static void choose(Spinner spinner, String item) throws Exception {
        // The item must be in the spinner, or indexOf gives -1. settle() then waits for any
        // request the new selection starts.
        spinner.setSelection(items(spinner).indexOf(item));
        settle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** Text and color (none if empty) of both lines of the answer. */
    private static List<Object> answer(MainActivity activity) {
        List<Object> answer = new ArrayList<>();
        for (int id : new int[] {R.id.txtViewValidacion, R.id.txtViewVerificada}) {
            TextView line = (TextView) activity.findViewById(id);
            answer.add(line.getText().toString());
            // Color is read only for a line with text, so an emptied line compares as null
            // whatever color it still holds.
            answer.add(line.length() == 0 ? null : line.getCurrentTextColor());
        }
        return answer;
    }

    /** Per record (two blocks of the list): its icon and texts but the column labels. */
    private static List<String> records(MainActivity activity, int listId) {
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        List<String> records = new ArrayList<>();
        // Each record takes two children, i and i + 1, so the list must have an even child count.
        for (int i = 0; i < list.getChildCount(); i += 2) {
            // The status icon is the first child of the first child of the record's first row.
            View icon = ((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getChildAt(0);
            List<String> texts = texts(list.getChildAt(i));
            texts.addAll(texts(list.getChildAt(i + 1)));
            // removeAll drops every occurrence, including the twenty-space filler text, so only
            // record data remains.
            texts.removeAll(Arrays.asList("Fecha de Venta", "Estado de Cuenta", "Fecha de Instalación",
                    "Descripción", "Plan Contratado", "Estado de la Cuenta", "                    "));
            // The resource id the background drawable was created from becomes its entry name,
            // such as "addprospect", at the start of each record string.
            int drawable = shadowOf(icon.getBackground()).getCreatedFromResId();
            records.add(list.getResources().getResourceEntryName(drawable) + " " + texts);
        }
        return records;
    }
}
