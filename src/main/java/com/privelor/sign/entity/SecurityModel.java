/*
 * Response model that adds one Security record (user id, problem, answer) to the fields it
 * inherits from ResponseEntity, read and replaced through getSecurity and setSecurity.
 */
package com.privelor.sign.entity;

import com.bravolin.base.library.entity.ResponseEntity;

public class SecurityModel extends ResponseEntity{
    /**
     * Security is a non-static inner class, so creating one with new needs an enclosing
     * SecurityModel instance.
     */
    public class Security {

        /**
         * A primitive int, so it reads 0 until setUserId is called.
         */
        int userId;
        String problem;
        String answer;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getUserId() {
            return userId;
        }

        public void setProblem(String problem) {
            this.problem = problem;
        }

        public String getAnswer() {
            return answer;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getProblem() {
            return problem;
        }
    }

    private Security security;

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }
}
