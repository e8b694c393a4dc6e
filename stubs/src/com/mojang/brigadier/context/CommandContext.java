// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;

/** The parsed arguments for one stretch of a command line; child is the part after a redirect/fork. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final CommandContext<S> child;
    private final RedirectModifier<S> modifier;
    private final boolean forks;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command, CommandContext<S> child,
            RedirectModifier<S> modifier, boolean forks) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
        this.modifier = modifier;
        this.forks = forks;
    }

    public CommandContext<S> copyFor(S newSource) {
        // Always builds a new context, unlike Brigadier, which returns this when newSource is the
        // current source.
        return new CommandContext<>(newSource, arguments, command, child, modifier, forks);
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (clazz.isInstance(value)) return clazz.cast(value);
        // boxed/primitive pairs (int.class vs Integer)
        @SuppressWarnings("unchecked")
        V boxed = (V) value;
        // Any other stored value is returned with an unchecked cast, unlike Brigadier, which
        // throws IllegalArgumentException when the type does not match.
        return boxed;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> getChild() {
        return child;
    }

    public RedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    public boolean isForked() {
        return forks;
    }
}
