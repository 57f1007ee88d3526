/*
 * Wraps an execution context to give typed access to a map of class descriptions kept as a context
 * message. The map lives in the wrapped context, so every view over the same context reads and
 * writes the same entries.
 */
package io.moderne.knowledge;

import io.moderne.knowledge.model.ClassDescription;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.openrewrite.DelegatingExecutionContext;
import org.openrewrite.ExecutionContext;
import org.openrewrite.java.tree.JavaType;

public class KnowledgeBaseExecutionContextView extends DelegatingExecutionContext {
    private static final String CLASS_DESCRIPTIONS = "io.moderne.knowledge.classDescriptions";

    private KnowledgeBaseExecutionContextView(ExecutionContext delegate) {
        super(delegate);
    }

    public static KnowledgeBaseExecutionContextView view(ExecutionContext ctx) {
        return new KnowledgeBaseExecutionContextView(ctx);
    }

    public Map<JavaType.FullyQualified, ClassDescription> getClassDescriptions() {
        // The map is created on first access; LinkedHashMap keeps the entries in insertion order.
        if (getMessage(CLASS_DESCRIPTIONS) == null) {
            putMessage(CLASS_DESCRIPTIONS, new LinkedHashMap<>());
        }
        return Objects.requireNonNull(getMessage(CLASS_DESCRIPTIONS));
    }
}
