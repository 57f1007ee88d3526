/*
 * Answers a free-text design query by sending an LLM a table of class descriptions and storing its
 * reply in SearchResult.md. The scan phase runs class comprehension over each source file with the
 * shared execution context. It also records in a single flag whether a SearchResult.md already
 * exists. If none exists, generate creates the file from the model's answer. Otherwise, the edit
 * phase rewrites the existing file's content in place. Both paths build the answer through
 * writeResult.
 */
package io.moderne.knowledge.search;

import io.moderne.knowledge.ComprehendCode;
import io.moderne.knowledge.KnowledgeBaseExecutionContextView;
import io.moderne.knowledge.model.ClassDescription;
import io.moderne.knowledge.model.LanguageModel;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Value;

import org.jspecify.annotations.Nullable;
import org.openrewrite.ExecutionContext;
import org.openrewrite.FindSourceFiles;
import org.openrewrite.Option;
import org.openrewrite.PathUtils;
import org.openrewrite.Preconditions;
import org.openrewrite.ScanningRecipe;
import org.openrewrite.SourceFile;
import org.openrewrite.Tree;
import org.openrewrite.TreeVisitor;
import org.openrewrite.java.tree.JavaType;
import org.openrewrite.text.PlainTextParser;

@EqualsAndHashCode(callSuper = false)
@Value
public class SearchDesignTechnique extends ScanningRecipe<AtomicBoolean> {
    @Override
    public String getDisplayName() {
        return "Search for a class that uses the given design technique";
    }

    @Override
    public String getDescription() {
        return "Search for a class that uses the given design technique.";
    }

    @Option(
            displayName = "Query",
            description = "Query from user to search for.",
            example = "singleton pattern"
    )
    @Nullable
    private String prompt;

    /**
     * The accumulator is a single flag shared by every file the scanner visits.
     */
    @Override
    public AtomicBoolean getInitialValue(ExecutionContext ctx) {
        return new AtomicBoolean(false);
    }

    @Override
    public TreeVisitor<?, ExecutionContext> getScanner(AtomicBoolean searchResultFileExists) {
        return new TreeVisitor<Tree, ExecutionContext>() {
            @Override
            public Tree preVisit(Tree tree, ExecutionContext ctx) {
                // The cast relies on preVisit being entered first with the root, which is a source
                // file. stopAfterPreVisit below keeps child nodes from reaching this cast.
                SourceFile sourceFile = (SourceFile) tree;
                if (PathUtils.matchesGlob(sourceFile.getSourcePath(), "SearchResult.md")) {
                    searchResultFileExists.set(true);
                }
                // writeResult later reads class descriptions from this same execution context, and
                // scanning runs before both generate and the edit phase.
                new ComprehendCode().getVisitor().visit(tree, ctx);
                stopAfterPreVisit();
                return tree;
            }
        };
    }

    @Override
    public Collection<? extends SourceFile> generate(AtomicBoolean searchResultFileExists, ExecutionContext ctx) {
        // A new file is created only when none was seen; an existing file is handled by getVisitor
        // instead.
        if (!searchResultFileExists.get()) {
            String result = writeResult(ctx);
            if (result != null) {
                // The reply is parsed as plain text, and each resulting file is placed at
                // SearchResult.md.
                return PlainTextParser.builder().build().parse(result).<SourceFile>map(sourceFile ->
                                sourceFile
                                        .withSourcePath(Paths.get("SearchResult.md")))
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    @Override
    public TreeVisitor<?, ExecutionContext> getVisitor(AtomicBoolean acc) {
        // The precondition limits the edit to source files that FindSourceFiles matches for
        // SearchResult.md.
        return Preconditions.check(isSearchResultFile(), new TreeVisitor<Tree, ExecutionContext>() {
            @Override
            public Tree preVisit(Tree tree, ExecutionContext ctx) {
                String result = writeResult(ctx);
                stopAfterPreVisit();
                if (result == null) {
                    return tree;
                }
                // Reusing the old file's path, id and markers makes the result read as a change to
                // that file, not as a new one. The call throws if parsing yields no file.
                return PlainTextParser.builder().build().parse(result).findFirst()
                        .<Tree>map(doc -> doc
                                .withSourcePath(((SourceFile) tree).getSourcePath())
                                .withId(tree.getId())
                                .withMarkers(tree.getMarkers()))
                        .orElseThrow();
            }
        });
    }

    /**
     * Builds a markdown table with one row per class. Each row holds the type's string form, its
     * description, and its pattern names joined by ", ". For example, a row reads "| com.a.B |
     * Holds config |Singleton, Factory". With no descriptions, only the header is sent. A null
     * prompt is sent as an empty string. The model call goes through the rate limiter, and the
     * reply is trimmed.
     */
    private @Nullable String writeResult(ExecutionContext ctx) {
        Map<JavaType.FullyQualified, ClassDescription> classDescriptions =
                KnowledgeBaseExecutionContextView.view(ctx).getClassDescriptions();
        StringJoiner classDescriptionTable = new StringJoiner("\n",
                "| Class Name                      | Description                  | Architectural Patterns  \n" +
                        "|---------------------------------|------------------------------|-------------------------\n",
                "");
        for (Map.Entry<JavaType.FullyQualified, ClassDescription> classDescription : classDescriptions.entrySet()) {
            classDescriptionTable.add("| " + classDescription.getKey() + " | " + classDescription.getValue().description() + " |" +
                    classDescription.getValue().architecturalPatterns().stream().map(ClassDescription.ArchitecturalPattern::nameOrShortDescription).collect(Collectors.joining(", "))
            );
        }

        SearchDesign assistant = LanguageModel.GEMINI.getAssistant(SearchDesign.class);
        return LanguageModel.GEMINI.getRateLimiter().executeSupplier(() -> assistant.writeSearchResult(
                prompt == null ? "" : prompt,
                classDescriptionTable.toString()
        ).trim());
    }

    private FindSourceFiles isSearchResultFile() {
        return new FindSourceFiles("SearchResult.md");
    }
}
