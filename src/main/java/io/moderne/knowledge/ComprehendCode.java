/*
 * Describes non-test Java code with a language model and records the results in two data tables.
 * The class visit puts a ClassComprehension on its cursor before visiting the class body. Method
 * visits below it find that object through the nearest cursor message and add their descriptions
 * to it. The class itself is described only after its body has been visited, so the assistant
 * receives the collected method descriptions. Method prompts also carry API usage counts from
 * LSTInsight and unit test sources from a FindUnitTests accumulator. Class descriptions are also
 * stored in the execution context.
 */
package io.moderne.knowledge;

import io.moderne.knowledge.model.ClassComprehension;
import io.moderne.knowledge.model.ClassDescription;
import io.moderne.knowledge.model.CodeReadingAssistant;
import io.moderne.knowledge.model.LanguageModel;
import io.moderne.knowledge.model.MethodDescription;
import io.moderne.knowledge.model.Timed;
import io.moderne.knowledge.resources.LSTInsight;
import io.moderne.knowledge.table.ClassDescriptions;
import io.moderne.knowledge.table.MethodDescriptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.EqualsAndHashCode;

import org.openrewrite.Cursor;
import org.openrewrite.ExecutionContext;
import org.openrewrite.Preconditions;
import org.openrewrite.Recipe;
import org.openrewrite.TreeVisitor;
import org.openrewrite.java.JavaIsoVisitor;
import org.openrewrite.java.search.HasSourceSet;
import org.openrewrite.java.testing.search.FindUnitTests;
import org.openrewrite.java.testing.search.UnitTest;
import org.openrewrite.java.tree.Flag;
import org.openrewrite.java.tree.J;

import static java.util.Objects.requireNonNull;

@EqualsAndHashCode(callSuper = false)
public class ComprehendCode extends Recipe {

    /**
     * Caps both the number of unit test sources and the number of API usage entries that go into a
     * method prompt.
     */
    private static final int MAX_NUM_UNIT_TESTS = 3;

    /**
     * Each data table receives one row per described class or method; because these fields are
     * transient, Lombok leaves them out of equals and hashCode.
     */
    transient ClassDescriptions classDescriptions = new ClassDescriptions(this);
    transient MethodDescriptions methodDescriptions = new MethodDescriptions(this);

    /**
     * Unit tests gathered by the FindUnitTests scan; with the no-arg constructor this map stays
     * empty, so method prompts get no unit test examples.
     */
    Map<String, FindUnitTests.AccumulatorValue> unitTestAndTheirMethods = new HashMap<>();

    /**
     * Hidden from Jackson so it is not used as a creator; this constructor is only used when a
     * composite recipe hands over the accumulator filled by the scan.
     */
    @JsonIgnore
    public ComprehendCode(FindUnitTests.Accumulator acc) {
        this.unitTestAndTheirMethods = acc.getUnitTestsByKey();
    }

    public ComprehendCode() {
    }

    @Override
    public String getDisplayName() {
        return "Comprehend code";
    }

    @Override
    public String getDescription() {
        return "Use LLMs to add inferred knowledge to the code.";
    }

    @Override
    public TreeVisitor<?, ExecutionContext> getVisitor() {
        // Source files in the "test" source set are skipped, so only main code gets described;
        // test code reaches prompts only through the accumulator.
        return Preconditions.check(Preconditions.not(new HasSourceSet("test").getVisitor()), new JavaIsoVisitor<>() {
            final CodeReadingAssistant assistant = new CodeReadingAssistant(LanguageModel.GEMINI);

            final String classComprehensionKey = "classComprehension";

            @Override
            public J.ClassDeclaration visitClassDeclaration(J.ClassDeclaration classDecl, ExecutionContext ctx) {
                // Set on the class cursor before descending, so methods in the body can look it
                // up; a nested class sets its own, so methods attach to the innermost class.
                ClassComprehension comprehension = new ClassComprehension(getCursor());
                getCursor().putMessage(classComprehensionKey, comprehension);

                J.ClassDeclaration cd = super.visitClassDeclaration(classDecl, ctx);

                // Runs after the children are visited, so the comprehension already holds the
                // method descriptions; the timed latency goes into the table row.
                Timed<ClassDescription> timed = assistant.describeClass(comprehension);
                ClassDescription classDescription = timed.value();

                List<ClassDescription.ArchitecturalPattern> patternsInUse = classDescription.architecturalPatterns();

                // The first three architectural patterns fill three columns and unused columns get
                // null, so two patterns leave the third column null; requireNonNull fails if the
                // class has no type attribution.
                classDescriptions.insertRow(ctx, new ClassDescriptions.Row(
                        requireNonNull(classDecl.getType()).getFullyQualifiedName(),
                        timed.latency().toMillis(),
                        classDescription.description(),
                        classDescription.responsibility(),
                        !patternsInUse.isEmpty() ? patternsInUse.get(0).nameOrShortDescription() : null,
                        patternsInUse.size() > 1 ? patternsInUse.get(1).nameOrShortDescription() : null,
                        patternsInUse.size() > 2 ? patternsInUse.get(2).nameOrShortDescription() : null
                ));

                // The view stores the map in the context's messages, so the descriptions outlive
                // this visitor.
                KnowledgeBaseExecutionContextView.view(ctx)
                        .getClassDescriptions().put(classDecl.getType(), classDescription);

                return cd;
            }

            @Override
            public J.MethodDeclaration visitMethodDeclaration(J.MethodDeclaration method, ExecutionContext ctx) {
                // Methods without type attribution, private methods and boilerplate are returned
                // without visiting their bodies, so classes declared inside them are never
                // described.
                if (method.getMethodType() != null &&
                        !method.getMethodType().hasFlags(Flag.Private) &&
                        !MethodSemantics.isBoilerplate(getCursor())
                ) {
                    Cursor cursor = getCursor();

                    // Times the search for uses of this method's API; the result maps each example
                    // to its number of occurrences.
                    Timed<Map<String, Integer>> timedAPI = Timed.record(() -> new LSTInsight.Tools(cursor).findExamplesOfAPI());
                    Map<String, Integer> apiExamples = timedAPI.value();
                    String formattedAPIExamples = formatTopAPIExamples(apiExamples);

                    List<String> examplesInUnitTest = getExamplesInUnitTest(method);
                    // The prefix is "\n " and later entries are separated by "\nUnitTests: ", so
                    // tests A and B become "\n A\nUnitTests: B"; an empty list yields just "\n ",
                    // which the table replaces with null.
                    String formattedUnitExamples = examplesInUnitTest.stream().limit(MAX_NUM_UNIT_TESTS)
                            .collect(Collectors.joining("\nUnitTests: ", "\n ", ""));

                    Timed<MethodDescription> timed =
                            assistant.describeMethod(cursor, formattedAPIExamples, formattedUnitExamples);
                    MethodDescription methodDescription = timed.value();

                    List<MethodDescription.Technique> librariesOrTechniquesInUse =
                            methodDescription.techniquesInUse();

                    // printTrimmed length records the method's source size; getDeclaringType is
                    // assumed non-null because the type was checked above.
                    methodDescriptions.insertRow(ctx, new MethodDescriptions.Row(
                            method.getMethodType().getDeclaringType().getFullyQualifiedName(),
                            method.getMethodType().toString(),
                            method.printTrimmed(cursor).length(),
                            timed.latency().toMillis(),
                            timedAPI.latency().toMillis(),
                            methodDescription.description(),
                            methodDescription.descriptionOfReturnedValue(),
                            !librariesOrTechniquesInUse.isEmpty() ? librariesOrTechniquesInUse.get(0).nameOrShortDescription() : null,
                            librariesOrTechniquesInUse.size() > 1 ? librariesOrTechniquesInUse.get(1).nameOrShortDescription() : null,
                            librariesOrTechniquesInUse.size() > 2 ? librariesOrTechniquesInUse.get(2).nameOrShortDescription() : null,
                            !apiExamples.isEmpty() ? formattedAPIExamples : null,
                            !examplesInUnitTest.isEmpty() ? formattedUnitExamples : null
                    ));

                    // requireNonNull fails if the method is not inside a visited class
                    // declaration.
                    ClassComprehension classComprehension = getCursor().getNearestMessage(classComprehensionKey);
                    requireNonNull(classComprehension).getMethodDescriptions().put(method, methodDescription);
                    // The body is visited only after the method is described, so classes nested
                    // inside it are handled afterwards.
                    return super.visitMethodDeclaration(method, ctx);
                }

                return method;
            }

            // Matches by simple name and declaring type, so every overload matches, and a test
            // that calls the method through two distinct invocations is added twice.
            private List<String> getExamplesInUnitTest(J.MethodDeclaration method) {
                List<String> examplesInUnitTest = new ArrayList<>();

                for (Map.Entry<String, FindUnitTests.AccumulatorValue> entry : unitTestAndTheirMethods.entrySet()) {
                    FindUnitTests.AccumulatorValue value = entry.getValue();
                    Set<J.MethodInvocation> methodInvocations = value.getMethodInvocations();
                    UnitTest test = value.getUnitTest();

                    for (J.MethodInvocation methodInvocation : methodInvocations) {
                        if (methodInvocation.getSimpleName().equals(method.getSimpleName()) &&
                                requireNonNull(methodInvocation.getMethodType()).getDeclaringType()
                                        .equals(requireNonNull(method.getMethodType()).getDeclaringType())) {
                            examplesInUnitTest.add(test.getUnitTest());
                        }
                    }
                }
                return examplesInUnitTest;
            }
        });
    }

    /**
     * Sorts entries by count, highest first, keeps the top three and formats each as "* key : n
     * occurrence(s)", so {a=5, b=1} gives "* a : 5 occurrences\n* b : 1 occurrence".
     */
    private String formatTopAPIExamples(Map<String, Integer> examples) {
        if (examples.isEmpty()) {
            // The prompt receives this text, while the table row stores null because the map is
            // empty.
            return "No examples found.";
        }

        return examples.entrySet().stream()
                .sorted((entry1, entry2) -> entry2.getValue().compareTo(entry1.getValue()))
                .limit(MAX_NUM_UNIT_TESTS)
                .map(entry -> entry.getKey() + " : " + entry.getValue() + " occurrence"
                                + (entry.getValue() > 1 ? "s" : ""))
                .collect(Collectors.joining("\n* ", "* ", ""));
    }

}
