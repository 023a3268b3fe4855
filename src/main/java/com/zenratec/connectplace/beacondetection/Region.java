package com.zenratec.connectplace.beacondetection;

import com.zenratec.connectplace.beacondetection.parser.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A set of beacons to range: a null identifier matches any value at its position, a set one must
 * equal the beacon's identifier there. Regions are told apart by their unique id only.
 */
public class Region {

    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this(uniqueId, Arrays.asList(id1, id2, id3));
    }

    public Region(String uniqueId, List<Identifier> identifiers) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId may not be null");
        }
        this.uniqueId = uniqueId;
        this.identifiers = Collections.unmodifiableList(new ArrayList<>(identifiers));
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    private Identifier getIdentifier(int i) {
        return identifiers.size() > i ? identifiers.get(i) : null;
    }

    public boolean matchesBeacon(Beacon beacon) {
        if (beacon == null) {
            return false;
        }
        final List<Identifier> beaconIdentifiers = beacon.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            final Identifier identifier = identifiers.get(i);
            if (identifier == null) {
                continue;
            }
            // A set identifier the beacon does not have, or has with another value, rejects it.
            if (i >= beaconIdentifiers.size() || !identifier.equals(beaconIdentifiers.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        return uniqueId.equals(((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "Region(" + uniqueId + ", id1: " + getId1() + ", id2: " + getId2() + ", id3: " + getId3() + ")";
    }
}
