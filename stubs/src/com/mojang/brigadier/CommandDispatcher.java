// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Parses a command line against the tree (literals before arguments, backtracking) and runs it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null, null, false);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Runs the command (a leading '/' is allowed) and returns its result; bad input throws with the reason. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        // The leading slash is skipped here; Brigadier's own CommandDispatcher does not strip it,
        // so there "/name" fails to match the literal name.
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        CommandContext<S> context = parse(root, reader, source, new LinkedHashMap<>(), new CommandSyntaxException[1]);
        return run(context);
    }

    private int run(CommandContext<S> context) throws CommandSyntaxException {
        if (context.getChild() == null) {
            return context.getCommand().run(context);
        }
        Collection<S> sources;
        try {
            sources = context.getRedirectModifier() == null ? List.of(context.getSource())
                    : context.getRedirectModifier().apply(context);
        } catch (CommandSyntaxException e) {
            // A forked branch whose modifier fails is dropped quietly, as a failing forked command is.
            if (!context.isForked()) throw e;
            return 0;
        }
        int result = 0;
        int successes = 0;
        for (S next : sources) {
            try {
                int r = run(context.getChild().copyFor(next));
                result += r;
                successes += context.getChild().getChild() == null ? 1 : r;
            } catch (CommandSyntaxException e) {
                if (!context.isForked()) throw e;
            }
        }
        return context.isForked() ? successes : result;
    }

    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            CommandSyntaxException[] deepest) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.getString().substring(start).split(" ", -1)[0];
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.getName().equals(word)) candidates.add(child);
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() != null) candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            fail(deepest, reader, node == root ? "Unknown command" : "Incorrect argument for command");
        }
        // The first candidate whose branch parses to the end wins here, whereas Brigadier parses
        // every candidate and keeps the best-ranked result.
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            if (!child.canUse(source)) {
                fail(deepest, reader, "Unknown command");
                continue;
            }
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                if (child.getType() == null) {
                    reader.setCursor(start + word.length());
                } else {
                    args.put(child.getName(), child.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw reader.error("Unknown or incomplete command");
                    }
                    return new CommandContext<>(source, args, child.getCommand(), null, null, false);
                }
                reader.skip();
                if (child.getRedirect() == null) {
                    return parse(child, reader, source, args, deepest);
                }
                CommandContext<S> rest = parse(child.getRedirect(), reader, source, new LinkedHashMap<>(), deepest);
                return new CommandContext<>(source, args, child.getCommand(), rest, child.getRedirectModifier(), child.isFork());
            } catch (CommandSyntaxException e) {
                if (deepest[0] == null || e.getCursor() >= deepest[0].getCursor()) deepest[0] = e;
            }
        }
        if (deepest[0] == null) fail(deepest, reader, "Unknown command");
        throw deepest[0];
    }

    private static void fail(CommandSyntaxException[] deepest, StringReader reader, String message) {
        CommandSyntaxException e = reader.error(message);
        if (deepest[0] == null || e.getCursor() >= deepest[0].getCursor()) deepest[0] = e;
    }
}
