// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();

    interface Builder {
        Builder setName(String name);

        /** A persistent group stays when its last member leaves. */
        Builder setPersistent(boolean persistent);

        /** A hidden group is not listed to players. */
        Builder setHidden(boolean hidden);

        Builder setType(Type type);

        Group build();
    }

    /**
     * Only ISOLATED exists here; the voice chat API also has NORMAL and OPEN.
     */
    enum Type {
        /** Members hear only each other, and only members hear them. */
        ISOLATED
    }
}
