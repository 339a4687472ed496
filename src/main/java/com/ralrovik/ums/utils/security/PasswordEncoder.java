package com.ralrovik.ums.utils.security;

public interface PasswordEncoder {

    /**
     * Хеширует слово используя переданную соль
     *
     * @param rawPass пароль для хеширования
     * @param salt соль
     * @return слово в хешированом виде
     */
    String encodePassword(String rawPass, Object salt)
    throws DataAccessException;
    
    
    /**
     * Проверка сооответствия слова хешу
     *
     * @param encPass слово в хешированом виде
     * @param rawPass исходное слово
     * @param salt соль
     * @return флаг равенства слова и хеша
     */
    boolean isPasswordValid(String encPass, String rawPass, Object salt) throws DataAccessException;
}
