/* Stand-in for the app's backend server: one handler of a path. It returns the reply object
 * (serialised with Gson), a Call.Raw for bytes, or throws Call.Failure for an early answer. */
package stubserver;

public interface Route {
    Object handle(Call c) throws Exception;
}
