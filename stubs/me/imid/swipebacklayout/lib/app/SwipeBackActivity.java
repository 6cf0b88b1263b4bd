// Stand-in for SwipeBackLayout (not served): the base activity, without the swipe-to-close gesture.
package me.imid.swipebacklayout.lib.app;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
