package io.moderne.knowledge.model;

import java.util.List;

/**
 * What the model infers about a class.
 */
public record ClassDescription(String description, String responsibility,
                               List<ArchitecturalPattern> architecturalPatterns) {
    public record ArchitecturalPattern(String nameOrShortDescription) {
    }
}
