/*
 * Two no-argument callbacks, add and toggleFilter, that implementers supply.
 */
package ru.garbetor.cash;

public interface ActivityListener{
    void add();
    void toggleFilter();
}
