// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.event;

public abstract class Event {
}
