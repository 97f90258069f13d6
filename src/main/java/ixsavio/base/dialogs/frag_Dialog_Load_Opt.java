/*
 * Lists the option files named in saNames and, on a tap, loads the chosen one with loadOpt in mode
 * 2, shows a toast with the result and finishes the host activity. initLoad must store the names
 * before the dialog is created, because the list and the click handler both index the same static
 * array. loadOpt reads an XML file whose "opt" elements each give a preference key in "name", a
 * kind in "type" and the value as element text, or as child elements for a string set, and writes
 * each one to IxsaVio.Options as it goes.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * List of option files under pathIxsaVio. Choosing one fully replaces the preferences and then
 * finishes the activity.
 */
public class frag_Dialog_Load_Opt extends DialogFragment {

    /**
     * Shared by the list and the click handler, so the index "which" maps to the name that was
     * tapped.
     */
    static String[] saNames;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_pr_Genegal_Load_Opt)
                .setItems(saNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is pathIxsaVio joined directly to the listed name, with no
                        // separator added here.
                        if (loadOpt(IxsaVio.pathIxsaVio+saNames[which],2))
                            myToast.make_Green(getActivity(),"Load: "+saNames[which]+" - "+getString(R.string.st_Ok),Toast.LENGTH_SHORT).show();
                        else
                            myToast.make_Red(getActivity(),getString(R.string.st_Error),Toast.LENGTH_SHORT).show();
                        // The activity finishes after both success and failure.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the preferences untouched.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public static void initLoad(String[] saNames_in){
        // Stores the caller's array itself, not a copy.
        saNames=saNames_in;
    }

    /**
     * Mode 2 clears all preferences but the data folder first and mode 1 removes only keys
     * starting with "color". Any other mode just writes over existing keys. Returns false on any
     * parse or format error, and options applied before the error remain.
     */
    public static boolean loadOpt(String fName, int mode){
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Parsing happens before any clearing, so an unreadable or malformed file returns
            // false with the preferences unchanged.
            Document doc = db.parse(new FileInputStream(fName));

            switch (mode){
                // *** Полная загрузка
                case 2:
                    // The data folder is not in the saved sets: it is kept.
                    IxsaVio.Options.edit().clear().putString("pathIxsaVio", IxsaVio.pathIxsaVio).apply();
                    break;
                // *** Загрузка с удалением цветов
                case 1:
                    // Each matching key is removed and applied on its own.
                    for(Map.Entry<String,?> entry : IxsaVio.Options
                            .getAll().entrySet()){
                        if (entry.getKey().startsWith("color"))
                            IxsaVio.Options.edit().remove(entry.getKey()).apply();
                    }
                    break;
            }
            // *** Загрузка параметров
            NodeList option_Att =doc.getElementsByTagName("opt");
            for (int i = 0; i< option_Att.getLength(); i++) {
                // An element without "name" or "type" throws, which ends the load with false while
                // earlier options stay written.
                String Name=option_Att.item(i).getAttributes().getNamedItem("name").getNodeValue();
                String Type=option_Att.item(i).getAttributes().getNamedItem("type").getNodeValue();
                // Types are matched by prefix in separate checks, so "integer" also counts as
                // "int", and an unmatched type is skipped. The value is the trimmed first child
                // text, so <opt name="z" type="int"> 12 </opt> stores 12. An empty element throws.
                if (Type.startsWith("string"))
                    IxsaVio.Options.edit().putString(Name,option_Att.item(i).getFirstChild().getNodeValue().trim()).apply();
                if (Type.startsWith("int"))
                    IxsaVio.Options.edit().putInt(Name,Integer.parseInt(option_Att.item(i).getFirstChild().getNodeValue().trim())).apply();
                if (Type.startsWith("long"))
                    IxsaVio.Options.edit().putLong(Name,Long.parseLong(option_Att.item(i).getFirstChild().getNodeValue().trim())).apply();
                if (Type.startsWith("float"))
                    IxsaVio.Options.edit().putFloat(Name,Float.parseFloat(option_Att.item(i).getFirstChild().getNodeValue().trim())).apply();
                if (Type.startsWith("bool"))
                    IxsaVio.Options.edit().putBoolean(Name,Boolean.parseBoolean(option_Att.item(i).getFirstChild().getNodeValue().trim())).apply();
                // Only children whose names start with "e" add their first child's text,
                // untrimmed; whitespace text nodes are skipped, and duplicate values collapse to
                // one entry in the set.
                if (Type.startsWith("set")){
                    NodeList set=option_Att.item(i).getChildNodes();
                    HashSet<String> hs=new HashSet<String>();
                    for (int j=0;j<set.getLength();j++){
                        if (set.item(j).getNodeName().startsWith("e"))
                            hs.add(set.item(j).getFirstChild().getNodeValue());
                    }
                    IxsaVio.Options.edit().putStringSet(Name,hs).apply();
                }
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
