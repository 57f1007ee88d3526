/*
 * Runs FindUnitTests and ComprehendCode with one shared accumulator, so unit tests found by the
 * scan become examples in method descriptions.
 */
package io.moderne.knowledge;

import java.util.Arrays;
import java.util.List;

import org.openrewrite.Recipe;
import org.openrewrite.java.testing.search.FindUnitTests;

public class ComprehendCodeWithUnitTestExamples extends Recipe {

    public String getDisplayName() {
        return "Code comprehension with unit test examples";
    }

    public String getDescription() {
        return "First runs a scanning recipe to grab all unit tests, then supplements the unit tests examples for the AI-generate descriptions.";
    }

    @Override
    public List<Recipe> getRecipeList() {
        // A fresh accumulator per call; the scan recipe comes first in the list so that it fills
        // the accumulator before code is described.
        FindUnitTests.Accumulator accumulator = new FindUnitTests.Accumulator();
        return Arrays.asList(new FindUnitTests(accumulator), new ComprehendCode(accumulator));
    }
}
