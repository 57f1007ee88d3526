/*
 * Gives tools that inspect the code around a cursor, which must point at a method declaration. One
 * tool counts calls to that method within its compilation unit, and the other looks up a library
 * coordinate from the source file's source-set marker. Both tools read the same cursor, fixed at
 * construction.
 */
package io.moderne.knowledge.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.openrewrite.Cursor;
import org.openrewrite.SourceFile;
import org.openrewrite.java.JavaIsoVisitor;
import org.openrewrite.java.marker.JavaSourceSet;
import org.openrewrite.java.tree.J;
import org.openrewrite.java.tree.JavaType;

public class LSTInsight {

    @RequiredArgsConstructor
    public static class Tools {
        private final Cursor cursor;

        /**
         * Walks the whole enclosing compilation unit and counts each call whose resolved type
         * equals the declaration's type, keyed by the call's trimmed source text. For example, two
         * identical `foo(1)` calls give {"foo(1)": 2}. Calls without type attribution are skipped.
         * A null declaration type matches nothing, which yields an empty map.
         */
        public Map<String, Integer> findExamplesOfAPI() {
            assert cursor.getValue() instanceof J.MethodDeclaration;
            J.CompilationUnit compilationUnit = cursor.firstEnclosingOrThrow(J.CompilationUnit.class);
            J.MethodDeclaration enclosingMethod = cursor.firstEnclosingOrThrow(J.MethodDeclaration.class);
            JavaType.Method targetMethodType = enclosingMethod.getMethodType();

            Map<String, Integer> invocationCount = new HashMap<>();
            JavaIsoVisitor<Object> javaIsoVisitor = new JavaIsoVisitor<Object>() {
                @Override
                public J.MethodInvocation visitMethodInvocation(J.MethodInvocation methodInvocation, Object context) {
                    JavaType.Method invokedMethodType = methodInvocation.getMethodType();
                    if (invokedMethodType != null && invokedMethodType.equals(targetMethodType)) {
                        invocationCount.merge(methodInvocation.printTrimmed(), 1, Integer::sum);
                    }
                    // Descending into the call lets nested calls such as `foo(foo(1))` be counted
                    // as well.
                    return super.visitMethodInvocation(methodInvocation, context);
                }
            };
            javaIsoVisitor.visit(compilationUnit, null);
            return invocationCount;
        }

        /**
         * Returns the whole matching coordinate string, for example "g:a:1.2", rather than just
         * its version. When several coordinates match, the one returned follows the key set's
         * iteration order. When none matches, it returns a fixed sentence instead of null.
         */
        @Nullable String libraryVersion(
                String groupName,
                String artifactName
        ) {
            Set<String> gavs = getJavaSourceSet(cursor).getGavToTypes().keySet();
            return gavs.stream()
                .filter(gav -> gav.startsWith(groupName + ":" + artifactName + ":"))
                .findFirst()
                .orElse("I don't know.");
        }

        /**
         * Throws if there is no enclosing source file or if that file has no JavaSourceSet marker.
         */
        private JavaSourceSet getJavaSourceSet(Cursor cursor) {
            SourceFile sourceFile = cursor.firstEnclosingOrThrow(SourceFile.class);
            return sourceFile.getMarkers().findFirst(JavaSourceSet.class).orElseThrow();
        }
    }

}
