package com.danikula.videocache;

public interface Source {

    /**
     * Opens source for further reading.
     *
     * @param offset offset in bytes.
     * @throws ProxyCacheException if error occurs.
     */
    void open(int offset) throws ProxyCacheException;

    /**
     * Returns length of source.
     *
     * @throws ProxyCacheException if error occurs.
     */
    int length() throws ProxyCacheException;

    /**
     * Reads data from source to byte buffer.
     *
     * @param buffer the destination buffer to receive data.
     * @return number of read bytes
     * @throws ProxyCacheException if error occurs.
     */
    int read(byte[] buffer) throws ProxyCacheException;

    /**
     * Closes source for reading.
     *
     * @throws ProxyCacheException if error occurs.
     */
    void close() throws ProxyCacheException;

}
