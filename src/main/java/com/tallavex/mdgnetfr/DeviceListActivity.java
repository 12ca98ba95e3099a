/*
 * Fills a list with every bonded phone, then adds each phone that a discovery scan reports through
 * ACTION_FOUND broadcasts. Tapping a row ends the scan and returns that row's address to the
 * caller. Each row shows the name and the address on two lines, and the address is later cut back
 * out of that text.
 */
package com.tallavex.mdgnetfr;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired phones and the ones that discovery finds. The chosen phone's address is
 * returned under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends ListActivity {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevices;

    /**
     * Discovery can report the same phone more than once, or report a phone that is already
     * bonded, so the text check keeps each row only once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String item = device.getName() + "\n" + device.getAddress();
            if (mDevices.getPosition(item) < 0) {
                mDevices.add(item);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a device");
        // The result is set to canceled first, so backing out, or running on a phone without
        // Bluetooth, returns no address.
        setResult(RESULT_CANCELED);
        mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(mDevices);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the list stays empty, and neither the receiver nor discovery
        // is started.
        if (mBtAdapter == null) {
            return;
        }
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            mDevices.add(device.getName() + "\n" + device.getAddress());
        }
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        mBtAdapter.cancelDiscovery();
        String item = mDevices.getItem(position);
        Intent intent = new Intent();
        // A Bluetooth address is 17 characters long (six hex pairs and five colons) and ends each
        // row, so the last 17 characters are the address.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, item.substring(item.length() - 17));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered under the same condition that registered it, because
        // unregistering an unknown receiver throws.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
            unregisterReceiver(mReceiver);
        }
    }
}
