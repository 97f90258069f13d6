/*
 * Builds a settings dialog that loads the GPS source type, paired Bluetooth devices, USB serial
 * ports with a baud rate, the UDP address and port, and barometer options from IxsaVio.Options
 * into its widgets. put_BT_USB_Data fills the device and port spinners, both at creation and from
 * the reset button. While the dialog is open, a pressure sensor listener shows live readings. The
 * sensitivity on the seek bar filters them, and the calibration offset shifts them. The calibrate
 * and reset buttons store that offset at once, Save writes the remaining fields, and Save, Cancel
 * and onDestroy each unregister the listener.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

import usbserial.UsbSerialDriver;
import usbserial.UsbSerialPort;
import usbserial.UsbSerialProber;

/**
 * Settings dialog for the external GPS source (Bluetooth, USB serial or UDP) and for barometer
 * calibration. Most choices are written to IxsaVio.Options only when Save is pressed; the GPS type
 * and Bluetooth MAC are stored as soon as they are picked.
 */
public class frag_Dialog_BT_GPS extends DialogFragment {
    /**
     * Labels above the Bluetooth and USB spinners; put_BT_USB_Data overwrites them with a list
     * heading, a not-enabled note or an error message.
     */
    TextView tv_BT_Info, tv_USB_Info;
    Switch sw_BT_Auto;
    Button bt_Reset_BT;
    /**
     * sp_Type's position is the number stored under "type_GPS"; sp_Bit's position indexes
     * intBitrate.
     */
    Spinner sp_BT, sp_USB, sp_Bit, sp_Type;
    /**
     * Exactly one of the pair is checked at creation, and Save reads only rb_UM.
     */
    RadioButton rb_EL, rb_UM;
    ArrayAdapter<BluetoothDevice> aaBT;
    ArrayAdapter<UsbSerialPort> aaUSB;
    ArrayAdapter<String> aaBit, aaType;
    EditText et_IP, et_Port;

    TextView tv_sens_P, tv_P, tv_To, tv_Etalon_P;
    SeekBar sb_sens_P;
    EditText et_P, et_To;
    Button bt_reset_P, bt_dP;
    SensorEventListener sensor_list;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * dP is the sensitivity in hPa that a new reading must exceed before cur_P follows it. cur_P
     * is the last accepted pressure in hPa and starts at the standard sea-level value until the
     * sensor reports. kalibr_P is the offset in hPa added to cur_P for the calibrated reading.
     */
    float dP, cur_P = 1013.25f, kalibr_P;
    Context ctx;
    /**
     * Baud rates offered for USB serial, in ascending order; the same array fills the spinner and
     * maps the selected position back to "USB_bitRate" on Save.
     */
    int[] intBitrate = new int[]{300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated against a detached LinearLayout so layout parameters resolve without attaching
        // the view; the builder attaches it later through setView.
        View vD = getActivity().getLayoutInflater().inflate(R.layout.dialog_bt_gps, new LinearLayout(getActivity()), false);
        // Kept for the sensor callback, which needs a Context to ask F.getP for the display unit
        // on every reading.
        ctx = getActivity();

        sp_Type = vD.findViewById(R.id.sp_Type);
        // Items come from the list_GPS_Typs resource, so the stored type number is an index into
        // that array and depends on its order.
        aaType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_GPS_Typs)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32640);
                return textView;
            }

            // The row is built through super.getView, not super.getDropDownView, so drop-down rows
            // use the same simple_spinner_item layout as the closed spinner, plus bottom padding.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32640);
                textView.setPadding(0, 0, 0, 5);
                return textView;
            }
        };
        sp_Type.setAdapter(aaType);
        // Writes on every selection, so the type stays stored even if the dialog is then
        // cancelled.
        sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                IxsaVio.Options.edit().putInt("type_GPS", position).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Position 0 is used when no type has been saved.
        sp_Type.setSelection(IxsaVio.Options.getInt("type_GPS",0));

        tv_BT_Info = vD.findViewById(R.id.tv_BT_Info);
        sp_BT = vD.findViewById(R.id.sp_BT);
        // Starts empty and is filled by put_BT_USB_Data with bonded devices; rows show only device
        // names, while the address is what gets stored.
        aaBT = new ArrayAdapter<BluetoothDevice>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-16744193);
                final BluetoothDevice device = this.getItem(position);
                if (device != null) textView.setText(device.getName());
                return textView;
            }

            @Override
            public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-16744193);
                final BluetoothDevice device = this.getItem(position);
                if (device != null) textView.setText(device.getName());
                textView.setPadding(0, 0, 0, 5);
                return textView;
            }
        };
        sp_BT.setAdapter(aaBT);
        // Stores the address as soon as a device is picked, and again on Save, so the choice
        // survives Cancel.
        sp_BT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                final BluetoothDevice device = aaBT.getItem(position);
                if (device != null)
                    IxsaVio.Options.edit().putString("BT_GPS_MAC", device.getAddress()).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        tv_USB_Info = vD.findViewById(R.id.tv_USB_Info);
        sp_USB = vD.findViewById(R.id.sp_USB);
        // Holds one entry per serial port, not per device. Each row label combines the list
        // position with the device's vendor and product ids, written in decimal.
        aaUSB = new ArrayAdapter<UsbSerialPort>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32768);
                // A null item falls back to the not-connected text.
                final UsbSerialPort port = this.getItem(position);
                if (port != null)
                    textView.setText(String.format(Locale.ROOT, "USB%d: VID_%d, PID_%d", position, port.getDriver().getDevice().getVendorId(), port.getDriver().getDevice().getProductId()));
                else
                    textView.setText(R.string.BT_USB_not_Connect);
                return textView;
            }

            @Override
            public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32768);
                textView.setPadding(0, 0, 0, 5);
                final UsbSerialPort port = this.getItem(position);
                if (port != null)
                    textView.setText(String.format(Locale.ROOT, "USB%d: VID_%d, PID_%d", position, port.getDriver().getDevice().getVendorId(), port.getDriver().getDevice().getProductId()));
                else
                    textView.setText(R.string.BT_USB_not_Connect);
                return textView;
            }
        };
        sp_USB.setAdapter(aaUSB);
        // Must run after aaBT, aaUSB and both info labels exist, since it clears and refills both
        // adapters and writes to both labels.
        put_BT_USB_Data();
        // Matching runs only when there is more than one port; with a single port the spinner
        // already shows position 0. A port matches when the saved text is its "VID_x, PID_y".
        if (aaUSB.getCount() > 1) {
            String port = IxsaVio.Options.getString("USB_GPS_Port", "");
            for (int i = 0; i < aaUSB.getCount(); i++) {
                final UsbSerialPort p = aaUSB.getItem(i);
                if (p != null && port.equals(String.format(Locale.ROOT, "VID_%d, PID_%d", p.getDriver().getDevice().getVendorId(), p.getDriver().getDevice().getProductId()))) {
                    sp_USB.setSelection(i);
                    break;
                }
            }
        }

        sp_Bit = vD.findViewById(R.id.sp_Bit);
        aaBit = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32768);
                return textView;
            }

            @Override
            public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
                // Получаем наш созданный TextView
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(20);
                textView.setTextColor(-32768);
                textView.setPadding(0, 0, 0, 5);
                return textView;
            }
        };

        // Filled in the same order as intBitrate, so spinner position i stands for intBitrate[i].
        for (int i: intBitrate) aaBit.add(String.valueOf(i));
        sp_Bit.setAdapter(aaBit);
        // Example: the default 9600 matches index 5 and a saved 115200 matches index 9. A value
        // outside the list matches nothing, so the spinner keeps its initial position.
        int spBR = IxsaVio.Options.getInt("USB_bitRate", 9600);
        for (int i = 0; i < aaBit.getCount(); i++) {
            final String s = aaBit.getItem(i);
            if (s != null && Integer.parseInt(s) == spBR){
                sp_Bit.setSelection(i);
                break;
            }
        }


        sw_BT_Auto = vD.findViewById(R.id.sw_BT_Auto);
        // Defaults to off; Save removes the key when unchecked rather than storing false.
        sw_BT_Auto.setChecked(IxsaVio.Options.getBoolean("BT_GPS_Auto_Start", false));

        rb_UM = vD.findViewById(R.id.rb_UM);
        rb_EL = vD.findViewById(R.id.rb_EL);
        // A missing key means rb_UM, matching Save, which removes the key for rb_UM and stores
        // false only for rb_EL.
        if (IxsaVio.Options.getBoolean("ext_GPS_H_UM", true)) rb_UM.setChecked(true); else rb_EL.setChecked(true);

        bt_Reset_BT = vD.findViewById(R.id.bt_Reset_BT);
        // Rescans both the Bluetooth and the USB lists while the dialog stays open.
        bt_Reset_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                put_BT_USB_Data();
            }
        });



        sb_sens_P = vD.findViewById(R.id.sb_sens_P);
        tv_sens_P = vD.findViewById(R.id.tv_sens_P);
        // Sensitivity is stored in hPa and mapped onto the seek bar at 125 steps per hPa, so each
        // step is 0.008 hPa. Example: 0.1 becomes progress Math.round(12.5) = 13, which reads back
        // as 13 / 125 = 0.104.
        dP = IxsaVio.Options.getFloat("sens_P", 0.1f);
        tv_sens_P.setText(String.format(Locale.ROOT, "%1s, %2.2f hPa", getString(R.string.baro_sens_P), dP));
        sb_sens_P.setProgress(Math.round(dP * 125));
        // The listener is attached after setProgress, so dP keeps its exact loaded value until the
        // user moves the bar; only then does it take the quantised value.
        sb_sens_P.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dP = (float) progress / 125;
                tv_sens_P.setText(String.format(Locale.ROOT, "%1s, %2.2f hPa", getString(R.string.baro_sens_P), dP));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {            }
        });

        tv_P = vD.findViewById(R.id.tv_P);
        tv_To = vD.findViewById(R.id.tv_To);
        tv_To.setText(getString(R.string.baro_To));
        // Appends the temperature unit name from F.getT; et_To is read and shown in that unit.
        tv_To.append(", " + F.getT());
        tv_Etalon_P = vD.findViewById(R.id.tv_Etalon_P);
        tv_Etalon_P.setText(getString(R.string.baro_Etalon_P));
        // Appends the pressure unit name from F.getP; et_P is read in that unit.
        tv_Etalon_P.append(", " + F.getP(getActivity()));

        et_P = vD.findViewById(R.id.et_P);
        et_To = vD.findViewById(R.id.et_To);
        // 288.2 K is the stored default, so "baro_To" holds a custom value only when it differs
        // from that. The field then shows it as Celsius (K minus 273.15, as Save adds), converted
        // into the unit F.getT returns. For example, 293.15 K shows as 20.0 °C.
        if (IxsaVio.Options.getFloat("baro_To", 288.2f) != 288.2f)
            et_To.setText(String.format(Locale.ROOT, "%.1f", F.toT(IxsaVio.Options.getFloat("baro_To", 288.2f)-273.15f,"C", F.getT())));
        // Offset in hPa from an earlier calibration; readings show it at once, before any new
        // calibration.
        kalibr_P = IxsaVio.Options.getFloat("baro_dP", 0.0f);

        // Registration happens only while sensorManager or sensor is unset. With no pressure
        // sensor, nothing is registered, tv_P keeps its layout text and cur_P stays at its start
        // value.
        if (sensorManager == null || sensor == null) {
            sensor_list = new SensorEventListener() {
                public void onAccuracyChanged(Sensor sensor, int accuracy) { }
                public void onSensorChanged(SensorEvent event) {
                    // Deadband: cur_P changes only when a reading differs from it by more than dP.
                    // Example: with dP 0.1 and cur_P 1012.40, a reading of 1012.45 is ignored,
                    // while 1012.55 replaces it. The text shows raw, calibrated and offset values,
                    // each converted from hPa into the user's unit.
                    if (Math.abs(cur_P-event.values[0]) > dP) cur_P = event.values[0];
                    tv_P.setText(String.format(Locale.ROOT, "%.2f(%.2f), dP=%.3f", F.toP(cur_P, "hPa", F.getP(ctx)), F.toP(cur_P + kalibr_P, "hPa", F.getP(ctx)), F.toP(kalibr_P, "hPa", F.getP(ctx))));
                }
            };
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                // Android reports TYPE_PRESSURE values in hPa, which is why the callback converts
                // from "hPa".
                if (sensor != null) sensorManager.registerListener(sensor_list, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        bt_dP = vD.findViewById(R.id.bt_dP);
        bt_dP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lone "." is treated like an empty field: nothing changes.
                if (F.isNum(et_P.getText())) {
                    // Converts the entered reference pressure from the user's unit into hPa and
                    // subtracts the current raw reading. Example: entering 1015.00 hPa while cur_P
                    // is 1012.40 gives an offset of 2.60, so later readings display 2.60 higher.
                    kalibr_P = (float) F.toP(Double.parseDouble(et_P.getText().toString()), F.getP(getActivity()),"hPa") - cur_P;
                    IxsaVio.Options.edit().putFloat("baro_dP", kalibr_P).apply();
                    // The exact-class test means only a host whose class is gps_Map itself, not a
                    // subclass, gets the offset pushed into its static field; other hosts receive
                    // only the stored value.
                    if (getActivity().getClass().equals(gps_Map.class)) gps_Map.dP = kalibr_P;
                }
            }
        });

        bt_reset_P = vD.findViewById(R.id.bt_reset_P);
        bt_reset_P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes the offset in memory, in storage and, for a gps_Map host, in its static
                // field, and empties the entry field.
                kalibr_P = 0.0f;
                IxsaVio.Options.edit().putFloat("baro_dP", kalibr_P).apply();
                et_P.setText("");
                if (getActivity().getClass().equals(gps_Map.class)) gps_Map.dP = kalibr_P;
            }
        });

        et_IP = vD.findViewById(R.id.et_IP);
        // The defaults here only fill the fields; Save stores whatever text is present.
        et_IP.setText(IxsaVio.Options.getString("UDP_IP", "127.0.0.1"));

        et_Port = vD.findViewById(R.id.et_Port);
        et_Port.setText(IxsaVio.Options.getString("UDP_Port", "12345"));



        // DialogFragment puts its own flag on the dialog, over the builder's setCancelable(false).
        setCancelable(false);
        // инициализируем AlertDialog.Builder относительно активити
        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_BT_GPS)
                .setIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setView(vD)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        // getSelectedItemPosition is negative when the Bluetooth list is empty, so
                        // no address is written then; otherwise the selected device's address is
                        // stored again.
                        if (sp_BT.getSelectedItemPosition() >= 0) IxsaVio.Options.edit().putString("BT_GPS_MAC", ((BluetoothDevice) sp_BT.getSelectedItem()).getAddress()).apply();
                        // dP reaches storage only here, so moving the seek bar and pressing Cancel
                        // leaves "sens_P" unchanged.
                        IxsaVio.Options.edit().putFloat("sens_P", dP).apply();
                        // The off state is stored by removing the key, which readers default to
                        // false, instead of writing false.
                        if (!sw_BT_Auto.isChecked()) IxsaVio.Options.edit().remove("BT_GPS_Auto_Start").apply(); else IxsaVio.Options.edit().putBoolean("BT_GPS_Auto_Start",true).apply();
                        if (rb_UM.isChecked()) IxsaVio.Options.edit().remove("ext_GPS_H_UM").apply(); else  IxsaVio.Options.edit().putBoolean("ext_GPS_H_UM",false).apply();
                        // Temperature entered in the user's unit is stored in kelvin. An empty
                        // field or non-numeric text (a lone "-" or ".") removes the key, and
                        // readers then fall back to 288.2.
                        if (F.isNum(et_To.getText()))  IxsaVio.Options.edit().putFloat("baro_To", (float) F.toT(Double.parseDouble(et_To.getText().toString()), F.getT(),"K")).apply(); else  IxsaVio.Options.edit().remove("baro_To").apply();
                        // записываем информацию об USB порте
                        if (aaUSB.getCount() > 0) {
                            // Port and baud rate are saved only when at least one port was found,
                            // so with no USB ports both earlier values stay. The port is stored as
                            // its vendor and product id text, the same form the startup matching
                            // compares, not as a list index.
                            final UsbSerialPort p = aaUSB.getItem(sp_USB.getSelectedItemPosition());
                            if (p != null) IxsaVio.Options.edit().putString("USB_GPS_Port", String.format(Locale.ROOT, "VID_%d, PID_%d", p.getDriver().getDevice().getVendorId(), p.getDriver().getDevice().getProductId())).apply();
                            // Indexing intBitrate by spinner position works because aaBit was
                            // filled from intBitrate in order.
                            IxsaVio.Options.edit().putInt("USB_bitRate", intBitrate[sp_Bit.getSelectedItemPosition()]).apply();
                        }

                        // An empty address is kept as such: EXT_GPS then listens for UDP datagrams.
                        IxsaVio.Options.edit().putString("UDP_IP", et_IP.getText().toString()).apply();
                        // An empty port removes the key; any other text is stored as entered, even
                        // if it is not a number.
                        if (et_Port.getText().toString().length() > 0)  IxsaVio.Options.edit().putString("UDP_Port", et_Port.getText().toString()).apply(); else  IxsaVio.Options.edit().remove("UDP_Port").apply();
                        // Save releases the pressure listener before the dialog closes.
                        if (sensorManager != null) sensorManager.unregisterListener(sensor_list);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        if (sensorManager != null) sensorManager.unregisterListener(sensor_list);
                        // Closes the dialog; apart from the type, MAC and calibration offset
                        // already stored, the edits are dropped.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /** A dialog closed by its activity (a rotation or finish), not by Save or Cancel, releases the pressure listener too. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) sensorManager.unregisterListener(sensor_list);
    }

    /**
     * Rebuilds both device lists from scratch. For Bluetooth, if the adapter exists and is
     * enabled, all bonded devices are listed and the first whose address contains the saved MAC is
     * selected; otherwise the label says Bluetooth is off. For USB, every port of every driver the
     * default prober finds is listed, and the label reports whether any were found. Each half has
     * its own try, so an exception sets that half's error text without stopping the other.
     */
    void put_BT_USB_Data() {
        // заносим данные в спинер сопряженных устройств BT
        try {
            aaBT.clear();
            BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            if (BA != null && BA.isEnabled()) {
                tv_BT_Info.setText(getString(R.string.tv_BT_List_btooth));
                aaBT.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
                for (int i = 0; i < aaBT.getCount(); i++) {
                    BluetoothDevice dev = aaBT.getItem(i);
                    // This is a substring test against the saved address, not an equality check.
                    if (dev != null && dev.getAddress().contains(IxsaVio.Options.getString("BT_GPS_MAC", ""))) {
                        sp_BT.setSelection(i);
                        break;
                    }
                }
            } else {
                tv_BT_Info.setText(getString(R.string.BT_GPS_not_Vkl));
            }
        } catch (Exception e) {
            tv_BT_Info.setText(getString(R.string.GPS_BT_Error_Connect));
        }

        // заносим данные в спинер USB
        try {
            aaUSB.clear();
            UsbManager mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
            List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
            for (final UsbSerialDriver usbDev : availableDrivers) {
                // getPorts adds each port of a multi-port driver as its own row.
                aaUSB.addAll(usbDev.getPorts());
            }
            if (aaUSB.getCount() == 0) {
                tv_USB_Info.setText(getString(R.string.BT_USB_not_List));
            } else {
                tv_USB_Info.setText(getString(R.string.BT_USB_List));
            }
        } catch (Exception e) {
            tv_USB_Info.setText(getString(R.string.GPS_USB_Error_Connect));
        }
    }
}
