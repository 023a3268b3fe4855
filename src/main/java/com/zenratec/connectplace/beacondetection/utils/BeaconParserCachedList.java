package com.zenratec.connectplace.beacondetection.utils;

import com.zenratec.connectplace.beacondetection.parser.BeaconParser;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parsers in use. Every scan result walks this list, on the state thread, while the list is
 * only changed when the detection is built, so iteration works on a snapshot and takes no lock.
 */
public class BeaconParserCachedList extends CopyOnWriteArrayList<BeaconParser> {
}
