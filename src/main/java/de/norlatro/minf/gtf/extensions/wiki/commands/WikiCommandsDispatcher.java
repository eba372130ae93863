/*
 * Routes wiki-extension commands: CONCAT goes to the link-preserving concatenation in
 * WikiTextCommands, and the execution context is not used.
 */
package de.norlatro.minf.gtf.extensions.wiki.commands;

import de.norlatro.minf.gtf.commands.BaseCommandDispatcher;
import de.norlatro.minf.gtf.commands.CommandDispatcher;
import de.norlatro.minf.gtf.context.ExecutionContext;

public class WikiCommandsDispatcher extends BaseCommandDispatcher implements CommandDispatcher {
	private WikiTextCommands wikiCommands = new WikiTextCommands();
	@Override
	public Object executeDirect(String command, Object[] args, ExecutionContext executionContext) {
		if (command.equals("CONCAT")) {
			return wikiCommands.concatPreserveLinks(args);
		} else {
			// Any other command name is answered with null rather than an error.
			return null;
		}
	}
}
