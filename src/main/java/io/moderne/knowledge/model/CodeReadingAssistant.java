/*
 * Turns a method or class syntax tree into a request to the model. Each call prints the
 * declaration's source, waits on the model's rate limiter, and then times the structured answer
 * from the chat service. describeClass sends along whatever method descriptions the class's
 * comprehension holds at that moment.
 */
package io.moderne.knowledge.model;

import io.github.resilience4j.ratelimiter.RateLimiter;

import java.util.stream.Collectors;

import org.openrewrite.Cursor;
import org.openrewrite.java.tree.J;

public class CodeReadingAssistant {
    private final CodeReadingChat chat;
    private final RateLimiter rateLimiter;

    /**
     * The chat proxy and the limiter both come from the same model, so every assistant built on
     * one model shares its quota of requests.
     */
    public CodeReadingAssistant(LanguageModel model) {
        this.chat = model.getAssistant(CodeReadingChat.class);
        this.rateLimiter = model.getRateLimiter();
    }

    /**
     * The cursor's value must be a method declaration, and printing through the cursor gives the
     * source text the model reads. If no permit frees up within the limiter's wait time, the call
     * fails before the model is asked.
     */
    public Timed<MethodDescription> describeMethod(Cursor methodCursor, String apiExamples, String unitTestExamples) {
        J.MethodDeclaration method = methodCursor.getValue();
        String source = method.printTrimmed(methodCursor);
        // The permit is taken first, so the time recorded is the model's alone.
        return rateLimiter.executeSupplier(() -> Timed.record(() ->
                chat.describeMethod(source, apiExamples, unitTestExamples)));
    }

    public Timed<ClassDescription> describeClass(ClassComprehension comprehension) {
        Cursor classCursor = comprehension.getCursor();
        J.ClassDeclaration classDecl = classCursor.getValue();
        String source = classDecl.printTrimmed(classCursor);
        // Entries keep the order they were described in, giving lines such as "* add: Adds the
        // amount. Returns: the new total". With no entries, a fixed sentence is sent in place of
        // an empty list.
        String methodDescriptions = comprehension.getMethodDescriptions().isEmpty() ?
                "No methods described." :
                comprehension.getMethodDescriptions().entrySet().stream()
                        .map(entry -> "* " + entry.getKey().getSimpleName() + ": " + entry.getValue().description() +
                                " Returns: " + entry.getValue().descriptionOfReturnedValue())
                        .collect(Collectors.joining("\n"));
        return rateLimiter.executeSupplier(() -> Timed.record(() ->
                chat.describeClass(source, methodDescriptions)));
    }
}
