package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the pedometer band, a device that can't be had here. It speaks the band's side of
 * the wire format described at the top of GoogleBleApis through Robolectric's Bluetooth shadows:
 * advertise() puts its name in the phone's LE scans, and a connectGatt to it is accepted, offered
 * the band's services and answered, read by read and write by write, from the values the band
 * was given and what the app wrote to it. Its clock runs from the time it was given (the phone's
 * time if none). The phone's Bluetooth must be on (shadowOf(adapter).setEnabled(true)); use it on
 * the main thread.
 *
 * <pre>
 * Band band = new Band("Vidonn12AB34CD6786841", "AA:BB:CC:DD:EE:FF").versions("SW 1.1.3 HW 2.0")
 *         .time("2024-05-01 08:00:00").current("2024-05-01 8,1200,900,45")
 *         .hourly("2024-04-30 9,300,200,12", "2024-04-30 10,500,350,20")
 *         .alarms("a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8").advertise();
 * ... band.time(), band.person().age, band.alarms(), band.phoneAlerts(), band.frames()
 * </pre>
 */
public class Band {

	/** A personal-info write: "height,weight,richGender,age,goal". */
	public static final class Person {
		public final int height, weight, richGender, age, goal;

		Person(String wire) {
			String[] f = wire.split(",", -1);
			if (f.length != 5) {
				throw new IllegalArgumentException(wire);
			}
			height = Integer.parseInt(f[0]);
			weight = Integer.parseInt(f[1]);
			richGender = Integer.parseInt(f[2]);
			age = Integer.parseInt(f[3]);
			goal = Integer.parseInt(f[4]);
		}
	}

	private static UUID uuid(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	private static final UUID MAIN = uuid(0xff03), VERSIONS = uuid(0xf302), PERSONAL = uuid(0xf303),
			HISTORY = uuid(0xf304), DATE = uuid(0xf306), CLOCK = uuid(0xf307), ALERT = uuid(0xf308),
			CURRENT = uuid(0xf309), RAW = uuid(0xfff0), RAW_WRITE = uuid(0xfff6), RAW_NOTIFY = uuid(0xfff7),
			CCCD = uuid(0x2902);
	private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ,
			WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

	private final String name;
	private final String address;
	private final BluetoothDevice device;
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final BluetoothGattCharacteristic rawNotify;
	private BluetoothGatt gatt;

	private String versions = "";
	private String current = "";
	private List<String> hourly = new ArrayList<String>();
	private List<String> alarms = new ArrayList<String>();
	private long clockOffset;
	private String personal;
	private int cursor;
	private final List<Integer> alerts = new ArrayList<Integer>();
	private final List<byte[]> frames = new ArrayList<byte[]>();

	public Band(String name, String address) {
		this.name = name;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);

		BluetoothGattService main = new BluetoothGattService(MAIN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addCharacteristic(main, VERSIONS, READ);
		addCharacteristic(main, PERSONAL, READ | WRITE);
		addCharacteristic(main, HISTORY, READ | WRITE);
		addCharacteristic(main, DATE, READ | WRITE);
		addCharacteristic(main, CLOCK, READ | WRITE);
		addCharacteristic(main, ALERT, WRITE);
		addCharacteristic(main, CURRENT, READ);
		BluetoothGattService raw = new BluetoothGattService(RAW, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addCharacteristic(raw, RAW_WRITE, WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		rawNotify = addCharacteristic(raw, RAW_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		rawNotify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		services.add(main);
		services.add(raw);

		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	private static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID id, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		// The shadow GATT answers no read of a characteristic whose value is null.
		c.setValue(new byte[0]);
		service.addCharacteristic(c);
		return c;
	}

	public Band versions(String versions) {
		this.versions = versions;
		return this;
	}

	/** Sets the band's clock, "yyyy-MM-dd HH:mm:ss"; it runs on from there. */
	public Band time(String time) {
		try {
			clockOffset = format().parse(time).getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
		return this;
	}

	/** The running record of the current hour: "yyyy-MM-dd H,steps,distance,calories". */
	public Band current(String record) {
		this.current = record;
		return this;
	}

	/** The stored hourly records, oldest first, in the form of current(). */
	public Band hourly(String... records) {
		this.hourly = new ArrayList<String>(Arrays.asList(records));
		return this;
	}

	public Band alarms(String... alarms) {
		this.alarms = new ArrayList<String>(Arrays.asList(alarms));
		return this;
	}

	/**
	 * Starts advertising the name: scans already running see it now, later scans when they start.
	 */
	public Band advertise() {
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		if (scanner == null) {
			throw new IllegalStateException("the phone's Bluetooth is off");
		}
		// Flags (LE general discoverable, no BR/EDR), then the complete local name.
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		byte[] adv = new byte[5 + nameBytes.length];
		adv[0] = 2;
		adv[1] = 0x01;
		adv[2] = 0x06;
		adv[3] = (byte) (nameBytes.length + 1);
		adv[4] = 0x09;
		System.arraycopy(nameBytes, 0, adv, 5, nameBytes.length);
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -60,
				SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
		shadowScanner.addScanResult(result);
		for (ScanCallback callback : shadowScanner.getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
		return this;
	}

	/** The band drops the link (out of range, battery out). */
	public void disconnect() {
		if (isConnected()) {
			shadowOf(gatt).notifyDisconnection(address);
		}
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	public BluetoothDevice device() {
		return device;
	}

	/** The band's clock now, "yyyy-MM-dd HH:mm:ss". */
	public String time() {
		return format().format(System.currentTimeMillis() + clockOffset);
	}

	/** The last personal info the app wrote, or null. */
	public Person person() {
		return personal == null ? null : new Person(personal);
	}

	public List<String> alarms() {
		return Collections.unmodifiableList(alarms);
	}

	/** Phone alerts written by the app: 1 incoming call, 2 SMS. */
	public List<Integer> phoneAlerts() {
		return Collections.unmodifiableList(alerts);
	}

	/** Raw 16-byte frames the app wrote to FFF6. */
	public List<byte[]> frames() {
		return Collections.unmodifiableList(frames);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setLenient(false);
		return f;
	}

	/**
	 * Takes a new link: offers the services and sits between the shadow GATT and the app's
	 * callback, answering reads and taking writes. The link comes up a moment later.
	 */
	private void accept(final BluetoothGatt newGatt) {
		gatt = newGatt;
		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		final BluetoothGattCallback app = shadowGatt.getGattCallback();
		for (BluetoothGattService service : services) {
			shadowGatt.addDiscoverableService(service);
		}
		shadowGatt.allowCharacteristicNotification(rawNotify);
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
				byte[] answer = answer(c);
				app.onCharacteristicRead(g, c, answer, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				answer(c);
				app.onCharacteristicRead(g, c, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, take(c.getUuid(), c.getValue()));
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}
		});
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shadowGatt.notifyConnection(address);
			}
		});
	}

	/** Puts the band's answer for a read into the characteristic and returns it. */
	private byte[] answer(BluetoothGattCharacteristic c) {
		UUID id = c.getUuid();
		String text;
		if (id.equals(CURRENT)) {
			text = current;
		} else if (id.equals(VERSIONS)) {
			text = versions;
		} else if (id.equals(DATE)) {
			text = time();
		} else if (id.equals(CLOCK)) {
			text = TextUtils.join(",", alarms);
		} else if (id.equals(PERSONAL)) {
			text = personal == null ? "" : personal;
		} else if (id.equals(HISTORY)) {
			text = cursor < hourly.size() ? hourly.get(cursor++) : "";
		} else {
			return c.getValue();
		}
		c.setValue(text.getBytes(StandardCharsets.UTF_8));
		return c.getValue();
	}

	/** Applies a write; the status is what the band answers. */
	private int take(UUID id, byte[] value) {
		String text = new String(value, StandardCharsets.UTF_8);
		try {
			if (id.equals(DATE)) {
				time(text);
			} else if (id.equals(PERSONAL)) {
				new Person(text);
				personal = text;
			} else if (id.equals(CLOCK)) {
				alarms = text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split(",", -1)));
			} else if (id.equals(HISTORY)) {
				int n = Integer.parseInt(text);
				if (n < 0) {
					throw new IllegalArgumentException(text);
				}
				cursor = n;
			} else if (id.equals(ALERT)) {
				alerts.add(Integer.valueOf(text));
			} else if (id.equals(RAW_WRITE)) {
				frames.add(value.clone());
			}
			return BluetoothGatt.GATT_SUCCESS;
		} catch (IllegalArgumentException e) {
			return BluetoothGatt.GATT_FAILURE;
		}
	}
}
