package kotlinx.android.synthetic.main;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Lookup behind the Fragment view properties of the packages beside this one, which stand in for
 * those the kotlin-android-extensions plugin generated from each layout. Like the plugin's, each
 * property has a platform type and is null while the fragment has no view or its layout lacks the id.
 */
public final class FragmentViews {
    private FragmentViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
