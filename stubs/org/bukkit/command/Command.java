// Stand-in for the Bukkit server's API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class Command {

	private final String name;
	private List<String> aliases = new ArrayList<>();

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	/**
	 * Returns nothing, unlike Bukkit's, which returns a boolean.
	 */
	public void setAliases(List<String> aliases) {
		this.aliases = aliases;
	}

}
