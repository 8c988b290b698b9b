package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * RoutesViewModel only constructs it: no route is removed here.
 */
public class NotRelatedToUserRoutesRemover {
}
