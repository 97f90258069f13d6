/*
 * Lets the user pick a file name and export the app's shared preferences as an XML document under
 * pathIxsaVio. initSave must run before the dialog is shown, and its key plays three roles. It
 * supplies the default name, it receives the name typed on save, and its text decides whether
 * saveOpt writes only colour options or all of them. The Day and Night buttons just fill in preset
 * names. The positive button checks the name, stores it and calls saveOpt, which serialises each
 * option with its type and writes the file.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Writes the preferences to an XML file under pathIxsaVio; the key set with initSave holds the
 * file name and picks colour-only or full export.
 */
public class frag_Dialog_Save_Opt extends DialogFragment {

    /**
     * Static so that initSave can set it before the fragment exists; it stays set for later
     * dialogs until initSave is called again. The stKey.contains call below needs it to be
     * non-null.
     */
    static String stKey;
    EditText et_Name;
    static final String s_day="day.xml", s_night="night.xml";



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_save_opt, new LinearLayout(getActivity()), false);

        et_Name = v.findViewById(R.id.et_Name);
        // Shows the last name saved for this key, or Options.xml the first time.
        et_Name.setText(IxsaVio.Options.getString(stKey, "Options.xml"));

        Button bt_Day = v.findViewById(R.id.bt_Day);
        bt_Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Name.setText(s_day);
            }
        });

        Button bt_Night = v.findViewById(R.id.bt_Night);
        bt_Night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Name.setText(s_night);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_pr_Genegal_Save_Opt)
                .setView(v)
                .setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String ss_name = et_Name.getText().toString();
                        if (ss_name.length() < 1)
                            return;
                        // The extension is added only to the file name. Typing "backup" writes
                        // backup.xml but stores "backup" under stKey, so the next dialog shows the
                        // name without the extension.
                        ss_name += (ss_name.endsWith(".xml") ? "" : ".xml");

                        // Записать параметр:
                        IxsaVio.Options.edit().putString(stKey, et_Name.getText().toString()).apply();

                        // The key is tested for "Color" with a capital C, while saveOpt filters
                        // option names on lowercase "color".
                        if (stKey.contains("Color"))
                            saveOpt(ss_name, true);
                        else
                            saveOpt(ss_name, false);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    // Сохранить файл настроек:
    private void saveOpt(String ss_fileName, Boolean all_color){
        // The whole document is built in memory. flush is called before each raw sw.write so that
        // the serializer's pending output, including an open start tag, reaches sw before the
        // inserted line break and indentation. Without it, the whitespace would land in the wrong
        // place.
        XmlSerializer xs = android.util.Xml.newSerializer();
        StringWriter sw = new StringWriter();
        try {
            xs.setOutput(sw);
            xs.startDocument("UTF-8", true);
            xs.flush();
            sw.write("\r\n");
            xs.startTag("", "data");
            xs.attribute("", "creator", IxsaVio.version + " - http://site.example/ixsavio.htm");
            xs.flush();

            Map<String,?> keys = IxsaVio.Options.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // In colour mode, only keys containing "color" are written. In both modes, keys
                // containing "pathIxsaVio" are left out.
                if (all_color)
                    if (!entry.getKey().contains("color"))
                        continue;
                if (entry.getKey().contains("pathIxsaVio"))
                    continue;

                sw.write("\r\n" + Files.getTab(xs.getDepth()));
                xs.startTag("", "opt");
                xs.attribute("", "name", entry.getKey());
                // The type attribute records which preference type the value had. A value of none
                // of the listed types is written without a type attribute.
                if (entry.getValue() instanceof String) xs.attribute("", "type", "string");
                if (entry.getValue() instanceof Integer) xs.attribute("", "type", "int");
                if (entry.getValue() instanceof Long) xs.attribute("", "type", "long");
                if (entry.getValue() instanceof Float) xs.attribute("", "type", "float");
                if (entry.getValue() instanceof Boolean) xs.attribute("", "type", "bool");
                // A string set becomes one e child per member, each on its own indented line.
                // Before the closing opt tag, getDepth()-1 indents it one level less than its
                // children.
                if (entry.getValue() instanceof Set<?>) {
                    xs.attribute("", "type", "set");
                    xs.flush();
                    for (Object ob : (HashSet<?>) entry.getValue()) {
                        String st = ob.toString();
                        sw.write("\r\n" + Files.getTab(xs.getDepth()));
                        xs.startTag("", "e");
                        // An empty member is written as a single space, so the element still has
                        // text between its tags.
                        if (st.length() < 1) st = " ";
                        xs.text(st);
                        xs.endTag("", "e");
                        xs.flush();
                    }
                    sw.write("\r\n" + Files.getTab(xs.getDepth() - 1));
                } else {
                    String st = String.valueOf(entry.getValue());
                    // Empty values get the same single-space treatment as empty set members.
                    if (st.length() < 1) st = " ";
                    xs.text(st);
                }
                xs.endTag("", "opt");
                xs.flush();
            }
            // Depth here is 1, inside data, so the closing data tag gets the indentation for depth
            // 0.
            sw.write("\r\n" + Files.getTab(xs.getDepth() - 1));
            xs.endTag("", "data");

            xs.endDocument();

            // Makes file:
            Files.writeFile(IxsaVio.pathIxsaVio + ss_fileName, sw.toString());

            myToast.make_Green(getActivity(), "Save: " + ss_fileName, Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            // Any exception while building or writing shows only the red error toast.
            myToast.make_Red(getActivity(), getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
        }
    }

    // Иннициализация:
    public static void initSave(String st) {
        // Must be called before the dialog is shown, with the preferences key that holds the file
        // name.
        stKey = st;
    }
}
