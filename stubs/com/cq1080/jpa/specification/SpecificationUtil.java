/*
 * Stand-in for SpecificationUtil of the maker's com.cq1080.jpa library, which no registry serves.
 * It holds only the members that this project calls: equality conditions joined with and.
 */
package com.cq1080.jpa.specification;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public class SpecificationUtil {

    private final Map<String, Object> equals = new LinkedHashMap<>();

    public static SpecificationUtil exist() {
        return new SpecificationUtil();
    }

    public SpecificationUtil eq(String name, Object value) {
        equals.put(name, value);
        return this;
    }

    public <T> Specification<T> build() {
        return (root, query, builder) -> builder.and(equals.entrySet().stream()
                .map(condition -> builder.equal(root.get(condition.getKey()), condition.getValue()))
                .toArray(Predicate[]::new));
    }
}
