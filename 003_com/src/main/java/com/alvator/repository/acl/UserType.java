/*
 * Maps each user type to its slot in the permission word: Owner uses the low four bits, Group the
 * next four and Others the four above. shift moves an access bit up into the slot; unshift moves
 * the slot back down so AccessType can mask it.
 */
package com.alvator.repository.acl;

public enum UserType {
    Owner() {
        @Override
        public int shift(int value) {
            return value;
        }

        @Override
        public int unshift(int value) {
            return value;
        }
    },

    Group() {
        @Override
        public int shift(int value) {
            return value << 4;
        }

        @Override
        public int unshift(int value) {
            return value >> 4;
        }
    },

    Others() {
        @Override
        public int shift(int value) {
            return value << 8;
        }

        @Override
        public int unshift(int value) {
            return value >> 8;
        }
    };

    abstract int shift(int value);

    abstract int unshift(int value);
}
