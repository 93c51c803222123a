/*
 * Callback with a start notice and a list of string results.
 */
package unnamed;

import java.util.ArrayList;

public interface ResultListener {
    void onResult(ArrayList<String> results);
    void onStart();
}
