/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Push device registration: keeps each user's registration ids in
 * Data.devices (a registration id belongs to the user who registered it last).
 */
package stubs.server;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

final class DevicesApi {
    static final int ANDROID = 1;

    private DevicesApi() {
    }

    static void install(RosterServer s) {
        s.post("api/v2/registerdevice", r -> {
            String id = registrationId(r);
            for (Iterator<Set<String>> it = r.data().devices.values().iterator(); it.hasNext(); ) {
                Set<String> ids = it.next();
                if (ids.remove(id) && ids.isEmpty())
                    it.remove();
            }
            Set<String> ids = r.data().devices.get(r.user.id);
            if (ids == null)
                r.data().devices.put(r.user.id, ids = new TreeSet<>());
            ids.add(id);
            return "Device registered";
        });
        s.post("api/v2/deregisterdevice", r -> {
            String id = registrationId(r);
            Set<String> ids = r.data().devices.get(r.user.id);
            if (ids == null || !ids.remove(id))
                throw Reply.fail(404, "The device is not registered for this user.");
            if (ids.isEmpty())
                r.data().devices.remove(r.user.id);
            return "Device deregistered";
        });
    }

    /** The registrationId of an Android device; 400 otherwise. */
    private static String registrationId(Request r) {
        Integer type = r.queryInteger("deviceType");
        if (type == null || type != ANDROID)
            throw Reply.fail(400, "The device type '" + r.query("deviceType") + "' is not supported.");
        String id = r.query("registrationId");
        if (id == null || id.trim().isEmpty())
            throw Reply.fail(400, "The registrationId is required.");
        return id.trim();
    }
}
