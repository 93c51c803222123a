package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * What every screen extends. An object returned by onRetainState is handed to the next instance
 * after a recreation, where getRetainedState returns it.
 */
public class BaseActivity extends AppCompatActivity {
    public final OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();

    public Object onRetainState() {
        return null;
    }

    public Object getRetainedState() {
        return getLastCustomNonConfigurationInstance();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return onRetainState();
    }
}
