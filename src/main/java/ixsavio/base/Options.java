/*
 * Shows the app's settings as preference headers loaded from R.xml.options, localized and themed
 * before creation, with the screen kept on. It remembers the language header so onResume can label
 * it with the current language. A header click either opens the language dialog or closes the
 * screen.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

import ixsavio.base.dialogs.frag_Dialog_Lang;

@SuppressWarnings("deprecation")
public class Options extends PreferenceActivity {

    Header hdLang;

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.options, target);
        for (Header h : target) if (h.id == R.id.header_Lang) hdLang = h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        IxsaVio.setLang(this);
        // Language and theme are applied before super.onCreate so the created views use them. Dark
        // theme is the default when the key is unset.
        if (IxsaVio.Options.getBoolean("DarkTheme", true))
            setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hdLang != null) {
            int n = 0;
            // Summary index 1 is used when the default locale string contains "en", otherwise
            // index 0.
            if (Locale.getDefault().toString().contains("en"))
                n = 1;

            hdLang.summary = getResources().getStringArray(R.array.Lang)[n];
        }

        setTitle(getString(R.string.tl_ps_Main));

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);

        if (header.id == R.id.header_Lang) {

            frag_Dialog_Lang di = new frag_Dialog_Lang();
            di.show(getFragmentManager(), "frag_Dialog_Lang");

        } else  if (header.id == R.id.header_General) {
            finish();
        }

    }//onHeaderClick


    /**
     * Returning true accepts every fragment name that a header references.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        //Эта функция нужна для того, что бы внедрить фрагмент в хедер
        //f.e. for lang

        return true;
    }

}
