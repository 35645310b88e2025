/*
 * Shows the my-express tab by setting the fragment_myexpress layout through the base fragment,
 * with no further logic.
 */
package cc.tallero.app.app4courier.tabmain;

import android.os.Bundle;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;

public class MyExpressFragment extends BaseFragment {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_myexpress);
    }
}
