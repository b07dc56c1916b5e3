/*
 * Shows two WebView panes, each inside a FrameLayout, and places them by hand with layout() calls
 * rather than leaving it to the layout system. currentView marks the active pane, and screenMode
 * picks between showing only that pane (1) or stacking both halves (2). Menu items, the two
 * buttons and the back key all read or change that shared state. Pane sizes come from right and
 * bottom, which are read once from the root view in onWindowFocusChanged. A global-layout listener
 * judges when the soft keyboard opens and, in split mode, gives the active pane the full height
 * until it closes.
 */
package jp.dranezo.browsers;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {



    WebView webView1;
    WebView webView2;
    Button bt1;
    Button bt2;
    FrameLayout frameLayout1;
    FrameLayout frameLayout2;
    View view;


    /**
     * Active pane: 1 for webView1 in frameLayout1, 2 for webView2 in frameLayout2. It decides
     * which pane the menu, the back key and the keyboard callback act on.
     */
    int currentView = 1;
    /**
     * right and bottom hold the root view's size in pixels. They stay 0 until onWindowFocusChanged
     * reads them, and every layout() call in this class is built from them.
     */
    int right ;
    int bottom ;
    /**
     * 1 shows only the active pane at full height; 2 splits the screen into a top half and a
     * bottom half.
     */
    int screenMode = 1;
    boolean isFirst;
    /**
     * Toggled by the keyboard listener each time it sees the visibility flip, and read there to
     * decide whether to keep re-applying layouts.
     */
    boolean isKeyBoardOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bt1 = findViewById(R.id.button1);
        bt2=findViewById(R.id.button2);
        // Pane 1 starts active, so only button2 is shown, offering a switch to pane 2.
        bt1.setVisibility(View.GONE);

        webView1 = findViewById(R.id.web1);
            webView1.setWebViewClient(new WebViewClient());

            // 読み込むUrlを指定
            webView1.loadUrl("https://www.google.com/");

            //JavaScript有効化
            webView1.getSettings().setJavaScriptEnabled(true);
            //JavaScriptのlocalstorage有効化
            webView1.getSettings().setDomStorageEnabled(true);
            //ハードウェアアクセラレータ有効化
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        //キーボード
        setKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {
            // This callback reads frameLayout1, frameLayout2 and webView2, which are assigned
            // later in onCreate. It therefore relies on the first layout pass coming after
            // onCreate returns.
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {


                if(screenMode == 1) {

                    if(currentView==1) {
                        // A pane is hidden by giving it zero height. For example, with right 1080
                        // and bottom 1800, frameLayout2 spans y 1800..1800, frameLayout1 spans
                        // 0..1800, and webView1 sits inset 5 px at 5..1075 by 5..1795.
                        frameLayout2.layout(0, bottom, right, bottom);
                        frameLayout1.layout(0, 0, right, bottom);
                        webView1.layout(5, 5, right - 5, bottom - 5);
                    }else if(currentView == 2) {

                        frameLayout1.layout(0,0, right, 0);
                        frameLayout2.layout(0,0,right, bottom);
                        webView2.layout(5,5,right - 5, bottom - 5);

                    }
                }

                if(screenMode == 2){
                    // While the keyboard is open, split mode falls back to the single-pane layout
                    // of the active pane, so the page is not squeezed into half the remaining
                    // space.
                    if (isKeyBoardOpen) {

                        if (currentView == 1) {
                            frameLayout2.layout(0, bottom, right, bottom);
                            frameLayout1.layout(0, 0, right, bottom);
                            webView1.layout(5, 5, right - 5, bottom - 5);
                        } else if (currentView == 2) {

                            frameLayout1.layout(0, 0, right, 0);
                            frameLayout2.layout(0, 0, right, bottom);
                            webView2.layout(5, 5, right - 5, bottom - 5);

                        }
                    } else {

                        // Split mode: e.g. bottom 1800 puts pane 1 at 0..900 and pane 2 at
                        // 900..1800, with each WebView at 5..895 inside its frame.
                        frameLayout1.layout(0, 0, right, bottom / 2);
                        frameLayout2.layout(0, bottom / 2, right, bottom);
                        webView1.layout(5, 5, right - 5, bottom / 2 - 5);
                        webView2.layout(5, 5, right - 5, bottom / 2 - 5);

                    }

                }

            }
        });

        webView2 = findViewById(R.id.web2);
        webView2.setWebViewClient(new WebViewClient());

        // 読み込むUrlを指定
        webView2.loadUrl("https://www.google.com/");

        //JavaScript有効化
        webView2.getSettings().setJavaScriptEnabled(true);
        //JavaScriptのlocalstorage有効化
        webView2.getSettings().setDomStorageEnabled(true);
        //ハードウェアアクセラレータ有効化
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        frameLayout1 = findViewById(R.id.frame1);
        frameLayout2 = findViewById(R.id.frame2);
        view=findViewById(R.id.view);
        // isFirst makes onWindowFocusChanged measure and lay out only once, so later focus changes
        // do not reset the panes.
        isFirst = true;
        isKeyBoardOpen= false;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The view's size is known only after the first layout, so it is read once here; until
        // then right and bottom are 0 and any layout call collapses the panes.
        if(isFirst) {
            right = view.getWidth();
            bottom = view.getHeight();
            frameLayout2.layout(0,bottom,right,bottom);
            frameLayout1.layout(0,0,right,bottom);
            webView1.layout(5,5,right - 5, bottom - 5);
            isFirst = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item acts on the pane chosen by currentView. home reloads that pane's start page,
        // one and two switch screenMode, and copy mirrors the active pane's page into the other
        // pane.
        switch (item.getItemId()) {
            case R.id.home:
                if(currentView==1) {
                    webView1.loadUrl("https://www.google.com/");
                }else if(currentView==2){
                    webView2.loadUrl("https://www.google.com/");
                }
                return true;
            case R.id.one:

                if(currentView==1) {
                    frameLayout2.layout(0, bottom, right, bottom);
                    frameLayout1.layout(0, 0, right, bottom);
                    webView1.layout(5, 5, right - 5, bottom - 5);
                }else if(currentView == 2) {

                    frameLayout1.layout(0,0, right, 0);
                    frameLayout2.layout(0,0,right, bottom);
                    webView2.layout(5,5,right - 5, bottom - 5);

                }
                // screenMode is set after the layout, and the keyboard callback and onClick use it
                // from then on.
                screenMode = 1;
                return true;
            case R.id.two:

                // Both branches give the same split, because in split mode both panes stay visible
                // whichever is active.
                if(currentView==1) {
                    frameLayout1.layout(0, 0, right, bottom / 2);
                    frameLayout2.layout(0, bottom / 2, right, bottom);
                    webView1.layout(5, 5, right - 5, bottom / 2 - 5);
                    webView2.layout(5, 5, right - 5, bottom / 2 - 5);
                }else if(currentView == 2) {

                    frameLayout1.layout(0,0,right,bottom/2);
                    frameLayout2.layout(0,bottom/2,right,bottom);
                    webView1.layout(5,5,right-5,bottom/2-5);
                    webView2.layout(5,5,right-5,bottom/2-5);

                }
                screenMode = 2;
                return true;

            case R.id.copy:
                if(currentView==1) {
                    // Loads the active pane's current URL into the other pane. The other pane's
                    // own history stays, so Back there returns to its previous page.
                    webView2.loadUrl(webView1.getUrl());
                }else if(currentView == 2) {
                    webView1.loadUrl(webView2.getUrl());
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the active pane's history is consulted, so Back never navigates the hidden or
        // inactive pane.
        if(currentView==1){
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
                webView1.goBack();
                return true;
            }

        }else if(currentView ==2) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView2.canGoBack()) {
                webView2.goBack();
                return true;
            }

        }

        // Back with no history left, and every other key, get the default handling, so Back
        // then closes the activity.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Swaps the active pane and shows the button for the pane that is not active. The layout
     * changes only in single-pane mode; in split mode both panes stay where they are.
     */
    public void onClick(View v){
        switch(v.getId()){
            case R.id.button1:
                currentView=1;
                bt2.setVisibility(View.VISIBLE);
                bt1.setVisibility(View.GONE);
                if(screenMode == 1) {
                    frameLayout2.layout(0, bottom, right, bottom);
                    frameLayout1.layout(0, 0, right, bottom);
                    webView1.layout(5, 5, right - 5, bottom - 5);
                }

                break;
            case R.id.button2:
                currentView=2;
                bt1.setVisibility(View.VISIBLE);
                bt2.setVisibility(View.GONE);
                if(screenMode == 1) {
                    frameLayout1.layout(0, 0, right, 0);
                    frameLayout2.layout(0, 0, right, bottom);
                    webView2.layout(5, 5, right - 5, bottom - 5);
                }

                break;
        }
    }

    /**
     * Watches every global layout of the root view and calls the listener when the keyboard
     * appears or disappears. While the keyboard is judged open, the listener is also called on
     * every later layout.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = findViewById(R.id.view);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // Threshold in dp: 148 from Lollipop on and 100 before. applyDimension turns it into
            // pixels, for example 148 dp at density 3 gives 444 px.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as shown when the root view is taller than the visible
                // window frame by at least the threshold. For example, a 2000 px root with a frame
                // of 1100 px differs by 900, which is at least 444, so it counts as shown.
                boolean isShown =  parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;

                // Returns early only when nothing changed and the keyboard is closed. When the
                // state flips, isKeyBoardOpen is toggled; when it stays open, the call falls
                // through so the callback runs again.
                if(isShown == alreadyOpen) {
                    if(!isKeyBoardOpen){
                        return;
                    }
                } else {
                    if (isKeyBoardOpen) {
                        isKeyBoardOpen = false;
                    } else {
                        isKeyBoardOpen = true;
                    }
                }
                // alreadyOpen remembers the last result so the next layout can tell whether
                // visibility changed.
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * Callback type for setKeyboardVisibilityListener; visible is the shown-or-hidden result that
     * the listener computed.
     */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

}
