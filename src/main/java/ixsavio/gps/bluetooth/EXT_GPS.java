/*
 * Reads NMEA sentences from an external GPS receiver over a Bluetooth RFCOMM socket, a USB serial
 * port, UDP or TCP, and turns them into one shared location and a satellite list. Each start
 * method sets the work flag, spawns a reader thread that splits the incoming stream into lines for
 * parse_NMEA_string, and then starts a timer. The parser writes loc_BT and sputniki under their
 * own locks, and the timer hands both to the listeners on every tick. When a reader ends it clears
 * work, so the next tick reports a stop and calls stop_GPS, which can also end a run early.
 */
package ixsavio.gps.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.myToast;
import ixsavio.gps.SPUTNIK;
import ixsavio.gps.gps_Map;

import usbserial.UsbSerialDriver;
import usbserial.UsbSerialPort;
import usbserial.UsbSerialProber;

public class EXT_GPS { 
	private Context ctx; 
	private CountDownTimer timer;
	
	/**
	 * Looked up and cached by is_BT_PossibleEnabled, so that method must have returned true before
	 * start_BT_GPS uses it.
	 */
	private BluetoothDevice gps_device;
	private Thread read_NMEA; 
	private UsbManager usbManager;
	private UsbSerialPort sPort = null;
	/**
	 * Kept only so stop_GPS can close it from another thread and unblock a receive that would
	 * otherwise wait for the next packet.
	 */
	private volatile DatagramSocket udpSoc = null;
	
	/**
	 * work is set by the start methods, cleared by a reader that ends or by stop_GPS, and polled
	 * by both threads. h_um false makes the parser add the geoid separation to the GGA altitude.
	 */
	public volatile boolean work, h_um; 
	/**
	 * Written by the reader thread while holding its lock and handed to the location listener on
	 * every timer tick.
	 */
	private final EXT_Location loc_BT = new EXT_Location("gps");
	
	/**
	 * Parses the RMC date and time joined into one string, read as UTC because the constructor
	 * sets the zone to GMT.
	 */
	private SimpleDateFormat sdf_GPS=new SimpleDateFormat("ddMMyyHHmmss.SSS",Locale.getDefault());
	/**
	 * Time of the last purge of stale satellites, so the list is swept at most once every five
	 * seconds.
	 */
	private long last_time = 0;
	private final ArrayList<SPUTNIK> sputniki = new ArrayList<SPUTNIK>();
	
    private static final String ACTION_USB_PERMISSION = "ixsavio.gps.bluetooth.USB_PERMISSION";
	private BroadcastReceiver mUsbReceiver;
	private IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	private GPS_ChangeLocationListener mChangeLocationListener;
	private GPS_NMEAListener mNMEAListener;
		
	public EXT_GPS(Context con, GPS_ChangeLocationListener cll, GPS_NMEAListener nmea_l){
		ctx = con; 
		usbManager = (UsbManager)ctx.getSystemService(Context.USB_SERVICE);
		mUsbReceiver = null;
		sdf_GPS.setTimeZone(TimeZone.getTimeZone("GMT"));
		mChangeLocationListener = cll;
		mNMEAListener = nmea_l;
		work = false;
		sputniki.clear();
	}
		
	/**
	 * Returns true at once while a reader is running. Otherwise it needs an enabled adapter and a
	 * well-formed stored MAC, and any exception counts as unavailable.
	 */
	public boolean is_BT_PossibleEnabled(){
		if(work)return true;
		else
		try{
			BluetoothAdapter adapt;
			if((adapt=BluetoothAdapter.getDefaultAdapter())!=null&&
					adapt.isEnabled()&&
					BluetoothAdapter.checkBluetoothAddress(IxsaVio.Options.getString("BT_GPS_MAC", ""))){
				gps_device = adapt.getRemoteDevice(IxsaVio.Options.getString("BT_GPS_MAC", ""));
				return gps_device!=null;
			}
		}catch(Exception ex){return false;}
		return false;
	}
	
	public boolean is_USB_PossibleEnabled(){
		if(work) return true;
		else{
			try {
				final List<UsbSerialPort> sPorts;
				sPorts = new ArrayList<UsbSerialPort>();
				for ( UsbSerialDriver i : UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)) {
					sPorts.addAll(i.getPorts());
				}
				if(sPorts.size()==0)return false;
				else{
					// Ports are matched by decimal vendor and product IDs written as "VID_%d,
					// PID_%d", the same form start_USB_GPS compares against.
					String str =  IxsaVio.Options.getString("USB_GPS_Port", "");
					for ( UsbSerialPort port : sPorts) 
						if(str!=null&&port!=null&&
								str.equals(String.format(Locale.ROOT, "VID_%d, PID_%d", port.getDriver().getDevice().getVendorId(), port.getDriver().getDevice().getProductId())))
							return true;
					return false;
				}
			}catch(Exception ex){return false;}
		}
	}
	
	/**
	 * The reader thread ends when it gets an "ESC" line, when it is interrupted or when work is
	 * cleared, and then it closes the socket. A failed connect skips the loop, so work drops and
	 * the first tick reports a stop.
	 */
	public void start_BT_GPS(long FreqUpd){
		work = true;
		h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);
		read_NMEA = new Thread(new Runnable(){
			@Override
			public void run() {
				BluetoothSocket socket=null;
				try {
					socket = gps_device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect(); 
				} catch(IOException e ){
					socket = null;
				}
				if(socket!=null){
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"US-ASCII"));
						String line;
						while((line = reader.readLine()).equals("ESC")==false&&Thread.currentThread().isInterrupted()==false&&work) 
							parse_NMEA_string(line);
						reader.close();
						socket.close();
					} catch (Exception e) { }					
				}
				if(socket!=null) try { socket.close(); } catch(IOException e) { }
				work = false;
			}			
		});
		read_NMEA.start();
		start_Timer(FreqUpd);
	}

	public void start_USB_GPS(long FreqUpd){
        // Without permission, opening is deferred to this receiver: on a grant it opens the chosen
        // port, starts the reader with the stored update period and unregisters itself. On a
        // denial it only shows a message.
        PendingIntent ppIn = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
		mUsbReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(ACTION_USB_PERMISSION.equals(action)) {
					synchronized(this) {
						UsbDevice drv = (UsbDevice)(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
						if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				            if(drv != null) {
				            	UsbDeviceConnection connection;
								try {
									connection = usbManager.openDevice(sPort.getDriver().getDevice());
									sPort.open(connection);
									sPort.setParameters(IxsaVio.Options.getInt("USB_bitRate", 9600),8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
								} catch (Exception e) {
									sPort = null;
								}
				                init_USB_GPS(IxsaVio.Options.getInt("GPS_Freq_Update",500));
				            	myToast.make_Green(context, "The app was allowed to USB permissons.", Toast.LENGTH_SHORT).show();
								try {
								    if(mUsbReceiver!=null) context.unregisterReceiver(mUsbReceiver);
								}catch(Exception e){}
				            }
			            }
						else myToast.make_Red(context, "Sorry, the app was not allowed to USB permissons.", Toast.LENGTH_SHORT).show(); 
					}
				}
			}
		};
		ctx.registerReceiver(mUsbReceiver, filter);
		try {
			final List<UsbSerialPort> sPorts;
			sPorts = new ArrayList<UsbSerialPort>();
			for ( UsbSerialDriver i : UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)) 
				sPorts.addAll(i.getPorts());				
			String str =  IxsaVio.Options.getString("USB_GPS_Port", "");
			sPort = null;
			if(sPorts.size()>0)
				for ( UsbSerialPort i : sPorts) 
					if(str!=null&&i!=null&&
						str.equals(String.format(Locale.ROOT, "VID_%d, PID_%d", i.getDriver().getDevice().getVendorId(), i.getDriver().getDevice().getProductId())))
					{
						sPort = i;
						break;
					}
			// If no attached port matches the stored ID, nothing is started: no reader, no timer
			// and no stop callback.
			if(sPort==null) return;
			else{					
				if(!usbManager.hasPermission(sPort.getDriver().getDevice()))
					usbManager.requestPermission(sPort.getDriver().getDevice(),ppIn);
				else{
					UsbDeviceConnection connection;
					connection = usbManager.openDevice(sPort.getDriver().getDevice());
					sPort.open(connection);
					sPort.setParameters(IxsaVio.Options.getInt("USB_bitRate", 9600),8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
					init_USB_GPS(FreqUpd);
				}
			}
		// As in the receiver: a port that fails to open ends the reader at once and the timer reports a stop.
		}catch(IOException ex) {sPort = null; init_USB_GPS(FreqUpd);}
	}
	
	/**
	 * The reader sets work from whether sPort is set, so a port left null ends it immediately.
	 * Reads wait up to 150 ms for at most 64 bytes, and an empty read just loops again, which lets
	 * interrupt and work be checked often.
	 */
	private void init_USB_GPS(long FreqUpd){
		work=true;
		h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);
		read_NMEA = new Thread(new Runnable(){
			@Override
			public void run() {
				work=sPort!=null;
				final byte[] buf = new byte[64];
				StringBuilder temp = new StringBuilder();
				int len;
				try{ 
					while(Thread.currentThread().isInterrupted()==false&&work&&sPort!=null){
						if( (len = sPort.read(buf, 150)) < 1) continue;
						online:{
							final String sOne = new String(buf,0,len,"UTF-8").replaceAll("\r", "");
							if(sOne.isEmpty())break online;
							// Each newline in a chunk ends a line; text after the last one is kept
							// as the start of the next line.
							temp.append(sOne);
							int nlIn;
							while((nlIn = temp.indexOf("\n")) >= 0){
								parse_NMEA_string(temp.substring(0,nlIn));
								temp.delete(0,nlIn+1);
							}
						}
					}//while
					// The port is closed and nulled on every exit, so a later start has to look it
					// up and open it again.
					if(sPort!=null)sPort.close();
				}catch(Exception ex){ try{ if(sPort!=null)sPort.close(); }catch(Exception e){} }
				sPort=null;
				work=false;
			}
		});
		read_NMEA.start();
		start_Timer(FreqUpd);
	}
	
	public void start_UDP_GPS(long FreqUpd){
		work = true;
		h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);
		read_NMEA = new Thread(new Runnable(){
			@Override
			public void run() {
				// An empty IP selects a UDP listener on the local port; any other value selects a
				// TCP client connecting to that host and port.
				String ip2use = IxsaVio.Options.getString("UDP_IP", "127.0.0.1").trim();
				int port = Integer.parseInt(IxsaVio.Options.getString("UDP_Port", "12345"));
				if(ip2use.length()<1){
					final byte[] buf = new byte[2048];
					final DatagramPacket pack = new DatagramPacket(buf, buf.length);
					DatagramSocket dSoc = null;
					try {
						dSoc = new DatagramSocket(port);
						udpSoc = dSoc;
					} catch (IOException e) {}
					if(dSoc!=null)
					try{ 
						String oldata,sOne;
						oldata = "";
						while(Thread.currentThread().isInterrupted()==false&&work){
							dSoc.receive(pack);
							if(pack.getLength()>0){
								// the last part has no line end yet and is kept for the next packet
								final String [] sArr = new String(buf,0,pack.getLength(),"UTF-8").replaceAll("\r", "").split("\n", -1);
								for(int i=0;i<sArr.length-1;i++){
									sOne = i == 0 ? oldata+sArr[i] : sArr[i];
									parse_NMEA_string(sOne);
								}
								oldata = sArr[sArr.length-1];
							}
							// receive shrinks the packet length to the bytes it got, so it is
							// reset to the whole buffer before the next call.
							pack.setLength(buf.length);
						}
						dSoc.close();						
					}catch(Exception ex){ dSoc.close(); }
					work = false;
				}
				else{
					Socket socket = null;
					try {
						socket = new Socket(InetAddress.getByName(ip2use), port);
					} catch (IOException e) { }
					if(socket!=null)
					try{
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"US-ASCII"));
						String line;
						while((line = reader.readLine())!=null&&Thread.currentThread().isInterrupted()==false&&work)
							parse_NMEA_string(line);
						reader.close();
						socket.close();
					}catch (Exception e) { }
					if(socket!=null) try { socket.close(); } catch(IOException e) { }
					work = false;
				}
			}
		});
		read_NMEA.start();
		start_Timer(FreqUpd);
	}
	
	/**
	 * Safe to call more than once: the receiver may already be unregistered, and the exception
	 * that raises is swallowed.
	 */
	public void stop_GPS(){
		if(timer!=null) timer.cancel();
		work = false;
		if(read_NMEA!=null) read_NMEA.interrupt();
		if(udpSoc!=null) udpSoc.close();
        try {
            if(mUsbReceiver!=null)ctx.unregisterReceiver(mUsbReceiver); 
        } catch (Exception e) { }
	}
	
	private void start_Timer(long msec_update_all){	
		// The 48-hour length only bounds the countdown; ticks come every msec_update_all ms and
		// the run normally ends through stop_GPS.
		timer = new CountDownTimer(48*60*60*1000, msec_update_all) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(!work){
					if(mChangeLocationListener!=null)
						mChangeLocationListener.on_GPS_StopLocation();
					stop_GPS(); 
					return;
				}else{
					if(mChangeLocationListener!=null)
						mChangeLocationListener.on_GPS_ChangeLocation(loc_BT);
					if(mNMEAListener!=null)mNMEAListener.on_GPS_ChangeSputnik(sputniki);					
				}
			}
			@Override
			public void onFinish() { }
		};
		// Seeds the location with the map's current point and a coarse 9000 accuracy, so the first
		// ticks have something to report before a GGA arrives.
		loc_BT.setLatitude(gps_Map.cur_GP.getLatitude());
		loc_BT.setLongitude(gps_Map.cur_GP.getLongitude());
		loc_BT.setAccuracy(9000f);
		timer.start();
	}
	
	private void parse_NMEA_string(String nmea){
		// A garbled or cut sentence is skipped, so the reader goes on with the next one.
		if(nmea!=null&&nmea.length()>=1&&nmea.startsWith("$")&&nmea.contains(",")) try{
			if(mNMEAListener!=null)	mNMEAListener.on_GPS_NMEA_String(nmea);
			final String [] nmeaParts = nmea.split("[,*]");
			// GGA needs at least ten fields; field 11 (geoid separation) is read only when present.
			if(nmeaParts[0].endsWith("GGA")&&nmeaParts.length>9){
				// parseNmeaCoordinate returns 400 for an empty field, and the check below 361
				// skips it, so a sentence without a fix keeps the previous position.
				double latitude = parseNmeaCoordinate(nmeaParts[2], nmeaParts[3]);
				if(latitude<361.0)
				synchronized (loc_BT) { loc_BT.setLatitude(latitude); }
				double longitude = parseNmeaCoordinate(nmeaParts[4], nmeaParts[5]);
				if(longitude<361.0)
				synchronized (loc_BT) { loc_BT.setLongitude(longitude); }
				// When h_um is true the altitude is stored as sent, without the geoid separation.
				if(nmeaParts[9]!=null&&nmeaParts[9].length()>0)
				synchronized (loc_BT) { loc_BT.setAltitude(Double.parseDouble(nmeaParts[9])); }
				if(!h_um&&nmeaParts.length>11&&nmeaParts[11]!=null&&nmeaParts[11].length()>0)
				synchronized (loc_BT) { loc_BT.setAltitude(loc_BT.getAltitude()+Double.parseDouble(nmeaParts[11]));}
				if(nmeaParts[8]!=null&&nmeaParts[8].length()>0)
				synchronized (loc_BT) { 
					// Accuracy is HDOP times five, for example 1.2 gives 6.0. It is not set while
					// a void RMC has marked it 9999, until a valid RMC lowers it to 9000 again.
					if(loc_BT.getAccuracy()<9999f)
						loc_BT.setAccuracy(Float.parseFloat(nmeaParts[8])*5f); 
				}
				if(nmeaParts[7]!=null&&nmeaParts[7].length()>0)	
				synchronized (loc_BT) { loc_BT.set_Use_S(Integer.parseInt(nmeaParts[7])); }
				return;
			}
			if(nmeaParts[0].endsWith("RMC")){
				if(nmeaParts[1]!=null&&nmeaParts[1].length()>0&&
					nmeaParts[9]!=null&&nmeaParts[9].length()>0){
					// Rounding to thousandths and padding with zeros to ten characters gives the
					// "HHmmss.SSS" part of the pattern, also for hour 00.
					nmeaParts[1] = String.format(Locale.ROOT, "%010.3f", Double.parseDouble(nmeaParts[1]));
					synchronized (loc_BT) {
						try{ loc_BT.setTime(sdf_GPS.parse(nmeaParts[9]+nmeaParts[1]).getTime()); }
						catch(ParseException ex){ loc_BT.setTime(0); }
					}
				}
				if(nmeaParts[2]!=null&&nmeaParts[2].length()>0)
					synchronized (loc_BT) {
						// Status V marks a void fix with 9999. Any other status only lowers a 9999
						// to 9000, so GGA can set HDOP-based values again.
						if(nmeaParts[2].contains("V")) loc_BT.setAccuracy(9999f);
						else if(loc_BT.getAccuracy()>9000f) loc_BT.setAccuracy(9000f); 
					}
				if(nmeaParts[7]!=null&&nmeaParts[7].length()>0)
				synchronized (loc_BT) { loc_BT.setSpeed(Float.parseFloat(nmeaParts[7])*0.5144444f); }
				if(nmeaParts[8]!=null&&nmeaParts[8].length()>0)		
				synchronized (loc_BT) { loc_BT.setBearing(Float.parseFloat(nmeaParts[8])); }
				return;
			}
			if(nmeaParts[0].endsWith("GSV")&&nmeaParts.length>3){
				// The talker prefix picks the system type: GP 1, GL 3, QZ 4, BD 5, GA 6, any other
				// 0.
				int iSys = nmeaParts[0].startsWith("$GP") ?  1 : nmeaParts[0].startsWith("$GL") ?  
							3 : nmeaParts[0].startsWith("$QZ") ?  4 : 
							nmeaParts[0].startsWith("$BD")? 5 : nmeaParts[0].startsWith("$GA") ?
							6 : 0;
				for(int i=0;i<4;i++)
					if(i*4+7<=nmeaParts.length-1){
						if(nmeaParts[4+i*4]!=null&&!nmeaParts[4+i*4].isEmpty()){
							boolean present = false;
							int id = Integer.parseInt(nmeaParts[4+i*4]);
							int el = nmeaParts[5+i*4]!=null&&!nmeaParts[5+i*4].isEmpty()?Integer.parseInt(nmeaParts[5+i*4]):0;
							int az = nmeaParts[6+i*4]!=null&&!nmeaParts[6+i*4].isEmpty()?Integer.parseInt(nmeaParts[6+i*4]):0;
							int sn = nmeaParts[7+i*4]!=null&&!nmeaParts[7+i*4].isEmpty()?Integer.parseInt(nmeaParts[7+i*4]):0;
							final SPUTNIK sputnik = new SPUTNIK(id,iSys,sn,az,el,false);								
							// A GP-tagged ID above 63 is given type 3, the same type as GL
							// sentences.
							if(sputnik.get_iD()>63&&sputnik.get_Type()==1)
								sputnik.set_Type(3);
							synchronized (sputniki) {
								// Matching uses the ID only; an existing entry is replaced by the
								// new one but keeps its in-use flag.
								for(int j=0;!present&&j<sputniki.size();j++)
									if(sputniki.get(j).get_iD()==sputnik.get_iD()){
										present=true;
										sputnik.set_Use(sputniki.get(j).get_Use());
										sputniki.set(j, sputnik);
									}
								if(!present) sputniki.add(sputnik);
							}//synchronized
						}
					}
					else break;
				// Each system's GSV counts only its own satellites: those in view are all listed.
				synchronized (loc_BT) { loc_BT.set_Vis_S(sputniki.size()); }
			}
			if(nmeaParts[0].endsWith("GSA")&&nmeaParts.length>14)
				for(int i=3;i<15;i++){
					if(nmeaParts[i]!=null&&nmeaParts[i].length()>0){
						int id = Integer.parseInt(nmeaParts[i]);
						synchronized (sputniki) {
							for(int j=0;j<sputniki.size();j++)
								if(id==sputniki.get(j).get_iD()){
									sputniki.get(j).set_Use(true);
									break;
								}
						}//synchronized
					}
				}//for
			// Refresh sputniki list
			final long system_time = System.currentTimeMillis();
			if(system_time-last_time>5000l){
				// Walking from the end keeps the indices valid while entries are removed; any
				// satellite whose time is five seconds or more old is dropped.
				for(int i=sputniki.size()-1; i>=0; i--)
					if(system_time-sputniki.get(i).get_Time()>=5000l) 
						sputniki.remove(i);				
				last_time = system_time;
			}
		}catch(NumberFormatException | IndexOutOfBoundsException ex){ }
	}
	
	private double parseNmeaCoordinate(String strCoordinate, String direction){
		if(strCoordinate!=null&&direction!=null&&strCoordinate.length()>=1&&direction.length()>=1){		
			// ddmm.mmmm to decimal degrees: 4807.038 N gives 48.07038, so dd 48, mm 0.07038/0.6 =
			// 0.1173, result 48.1173. W or S makes the value negative.
			final double dddmm = Double.parseDouble(strCoordinate)/100.0;
			final double dd = Math.floor(dddmm);
			final double mm = (dddmm-dd)/0.6;
			return direction.contains("W")||direction.contains("S")?-(dd+mm):(dd+mm);
		}			
		// 400 lies outside any valid degree value and tells the caller the field was empty.
		return 400.0;
	}
}
