// Stand-in for brigadier's CommandDispatcher (not served here): a tree of literal and string
// argument nodes that runs and completes typed lines.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final Node<S> root = new Node<>("", null);

    public void register(Node<S> node) {
        // This replaces any top-level node of the same name. Brigadier instead merges the new
        // node's command and children into the existing node.
        root.children.removeIf(c -> c.name.equals(node.name));
        root.children.add(node);
    }

    /** Runs a typed line; an unknown or incomplete command throws IllegalArgumentException. */
    public int execute(String input, S source) {
        Map<String, Object> args = new HashMap<>();
        Node<S> node = walk(StringArgumentType.split(input), source, args);
        if (node == null || node.command == null) {
            // Brigadier reports a failed parse with a checked CommandSyntaxException, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.applyAsInt(new CommandContext<>(source, args));
    }

    /** The words that may complete the last, partly typed word of the line. */
    public List<String> complete(String input, S source) {
        List<String> words = StringArgumentType.split(input);
        String last = input.isEmpty() || input.endsWith(" ") ? "" : words.remove(words.size() - 1);
        Map<String, Object> args = new HashMap<>();
        Node<S> node = walk(words, source, args);
        List<String> out = new ArrayList<>();
        if (node == null) return out;
        for (Node<S> child : node.children) {
            if (!child.requirement.test(source)) continue;
            List<String> options = child.type == null ? List.of(child.name) : child.suggestions == null ? List.of()
                : child.suggestions.getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder()).join();
            for (String option : options) if (option.startsWith(last)) out.add(option);
        }
        return out;
    }

    private Node<S> walk(List<String> words, S source, Map<String, Object> args) {
        Node<S> node = root;
        for (String word : words) {
            Node<S> next = null;
            for (Node<S> child : node.children) {
                // The first child that fits wins, in the order it was added, so an argument child
                // added before a literal takes the literal's word. Brigadier tries a matching
                // literal first.
                if (child.requirement.test(source) && (child.type != null || child.name.equals(word))) {
                    next = child;
                    if (child.type != null) args.put(child.name, word);
                    break;
                }
            }
            if (next == null) return null;
            node = next;
        }
        return node;
    }

    /** A node of the tree and its own builder. */
    public static class Node<S> {
        final String name;
        final StringArgumentType type;
        final List<Node<S>> children = new ArrayList<>();
        Predicate<S> requirement = s -> true;
        ToIntFunction<CommandContext<S>> command;
        SuggestionProvider<S> suggestions;

        public Node(String name, StringArgumentType type) {
            this.name = name;
            this.type = type;
        }

        public Node<S> then(Node<S> child) { children.add(child); return this; }
        public Node<S> requires(Predicate<S> requirement) { this.requirement = requirement; return this; }
        public Node<S> executes(ToIntFunction<CommandContext<S>> command) { this.command = command; return this; }
        public Node<S> suggests(SuggestionProvider<S> suggestions) { this.suggestions = suggestions; return this; }
    }
}
