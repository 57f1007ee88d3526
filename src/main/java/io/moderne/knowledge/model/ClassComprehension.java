package io.moderne.knowledge.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.openrewrite.Cursor;
import org.openrewrite.java.tree.J;

/**
 * What is known of one class while it is visited: its cursor, and the descriptions of its
 * methods in the order they were described.
 */
@Getter
@RequiredArgsConstructor
public class ClassComprehension {
    private final Cursor cursor;
    private final Map<J.MethodDeclaration, MethodDescription> methodDescriptions = new LinkedHashMap<>();
}
