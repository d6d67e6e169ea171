package com.quavodor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Met la config TOML en forme de facon purement textuelle : chaque entree (avec les commentaires
 * qui la precedent) forme un bloc, et les blocs sont separes par une seule ligne vide. Les valeurs
 * multi-lignes (tableaux, tables en ligne, chaines triples) ne sont jamais coupees.
 */
public final class ConfigFormatter {

    private ConfigFormatter() {
    }

    /** Met le fichier config en forme. Retourne true seulement si le contenu a change. */
    public static boolean beautify(Path path) {
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QuavoDor.LOGGER.warn("[QuavoDor] Lecture config impossible : {}", e.toString());
            return false;
        }
        // An empty file is left as it is and nothing is written.
        if (lines.isEmpty()) return false;

        String formatted = format(lines);
        // The comparison is against the lines rejoined with "\n". A file whose only difference is
        // CRLF endings or a missing final newline therefore counts as unchanged and is not
        // rewritten.
        if (formatted.equals(String.join("\n", lines) + "\n")) return false;

        try {
            Files.writeString(path, formatted, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            QuavoDor.LOGGER.warn("[QuavoDor] Ecriture config impossible : {}", e.toString());
            return false;
        }
    }

    /**
     * Example: "# a", "x = 1", "y = 2" gives the blocks [# a, x = 1] and [y = 2], which become "#
     * a\nx = 1\n\ny = 2\n". Runs of blank lines collapse to one, and leading or trailing blank
     * lines are dropped.
     */
    static String format(List<String> lines) {
        List<List<String>> blocks = new ArrayList<>();
        List<String> current = new ArrayList<>();
        boolean blockHasEntry = false;
        int depth = 0; // profondeur TOML multi-lignes : un bloc s'y poursuit jusqu'a la fermeture
        char triple = 0; // delimiteur de chaine multi-lignes en cours ('"' ou '\'') ; 0 = aucun

        for (String line : lines) {
            String trimmed = line.trim();
            // The state here is what the previous lines left. A line that opens an array still
            // starts or joins a block, and every line up to the closing one stays in that block.
            boolean boundary = depth == 0 && triple == 0; // hors construction => ligne vide = bord de bloc
            if (boundary && trimmed.isEmpty()) {
                closeBlock(blocks, current);
                current = new ArrayList<>();
                blockHasEntry = false;
            } else {
                // Two keys in a row get split into separate blocks. Comments are kept with the key
                // that follows them.
                if (boundary && blockHasEntry) { // le bloc a deja sa cle : cette ligne ouvre un nouveau bloc
                    closeBlock(blocks, current);
                    current = new ArrayList<>();
                    blockHasEntry = false;
                }
                // Comment lines do not mark a block as holding an entry. A "[section]" header does
                // count as an entry.
                if (boundary && !trimmed.startsWith("#")) {
                    blockHasEntry = true; // contient au moins une vraie cle
                }
                current.add(line);
            }

            // Comptage de profondeur multi-lignes en ignorant les crochets dans les chaines et les
            // commentaires (ex: "biome_keywords = [ \" mountain\", \" extreme_hills\" ]").
            boolean inString = false;
            // This string state starts fresh on each line because single-quoted strings cannot
            // span lines.
            char strQuote = 0;
            boolean escaped = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (escaped) { escaped = false; continue; }
                if (triple != 0) {
                    // Inside a triple-quoted basic string, \""" does not close the string.
                    // Triple-quoted literal strings have no escapes.
                    if (triple == '"' && c == '\\') { escaped = true; continue; } // escape seulement en basic
                    if (c == triple && line.startsWith(triple == '"' ? "\"\"\"" : "'''", i)) {
                        triple = 0;
                        i += 2;
                    }
                    continue;
                }
                if (inString) {
                    if (strQuote == '"' && c == '\\') { escaped = true; continue; }
                    if (c == strQuote) inString = false;
                    continue;
                }
                if ((c == '"' || c == '\'') && line.startsWith(c == '"' ? "\"\"\"" : "'''", i)) {
                    triple = c; // ouvre une chaine multi-lignes ; le contenu peut contenir des crochets
                    i += 2;
                    continue;
                }
                if (c == '"' || c == '\'') { inString = true; strQuote = c; continue; }
                if (c == '#') break; // commentaire jusqu'a fin de ligne
                if (c == '[' || c == '{') depth++;
                else if (c == ']' || c == '}') depth = Math.max(0, depth - 1);
            }
        }
        closeBlock(blocks, current);

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            if (i > 0) out.append('\n');
            for (String line : blocks.get(i)) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static void closeBlock(List<List<String>> blocks, List<String> current) {
        if (!current.isEmpty()) blocks.add(new ArrayList<>(current));
    }

}
