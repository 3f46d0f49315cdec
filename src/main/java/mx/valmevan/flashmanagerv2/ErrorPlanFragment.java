package mx.valmevan.flashmanagerv2;

/**
 * Fragment para mostrar el error de una compra de plan o paquete: la compra empieza con un TopUp,
 * asi que se muestra igual que su error, con el detalle que regresa el servicio.
 */
public class ErrorPlanFragment extends ErrorTopupFragment {
}
