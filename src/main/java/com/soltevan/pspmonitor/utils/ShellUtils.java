package com.soltevan.pspmonitor.utils;

import com.blankj.utilcode.util.CloseUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ShellUtils {
    /**
     * Static-only utility; the constructor throws even if invoked by reflection.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /*************************执行命令**************************/
    /**
     * 执行命令
     *
     * @param command 命令
     * @param isRoot  是否需要权限的命令
     * @return CommandResult
     */
    public static CommandResult execCmd(String command, boolean isRoot) {
        return execCmd(new String[]{command}, isRoot, true);
    }

    /**
     * 执行命令
     *
     * @param commands 多个命令 需要一次性执行（判断权限只有一次）
     * @param isRoot   是否需要权限的命令
     * @return CommandResult
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot) {
        // A null list becomes a null array, which returns result -1 without starting a shell.
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, true);
    }

    /**
     * 执行命令
     *
     * @param commands 多个命令 需要一次性执行（判断权限只有一次）
     * @param isRoot   是否需要权限的命令
     * @return CommandResult
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot) {
        return execCmd(commands, isRoot, true);
    }

    /**
     * 执行命令
     *
     * @param command    命令
     * @param isRoot     是否需要权限的命令
     * @param isNeedResultMsg 是否需要回调执行信息  有些命令是阻塞式的只能到destroyProcess
     * @return CommandResult
     */
    public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(new String[]{command}, isRoot, isNeedResultMsg);
    }

    /**
     * 执行命令
     *
     * @param commands   多个命令 需要一次性执行（判断权限只有一次）
     * @param isRoot     是否需要权限的命令
     * @param isNeedResultMsg 是否需要回调执行信息  有些命令是阻塞式的只能到destroyProcess
     * @return CommandResult
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    /**
     * 执行命令
     *
     * @param commands   多个命令 需要一次性执行（判断权限只有一次）
     * @param isRoot     是否需要权限的命令
     * @param isNeedResultMsg 是否需要回调执行信息  有些命令是阻塞式的只能到destroyProcess
     * @return CommandResult
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        // Null or empty input returns result -1 with null messages, and no shell is started.
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        //返回流
        BufferedReader bReader = null;
        //错误流
        BufferedReader eReader = null;

        DataOutputStream dos = null;
        StringBuilder result_msg = null;
        StringBuilder error_msg = null;
        try {
            // Root commands go through su. If the shell can't start, the catch leaves result at -1
            // and both messages null.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            // 获取输出流
            dos = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped, and the rest of the batch still runs.
                if (command == null) continue;
                // getBytes uses the platform default charset, while the output is read back as
                // UTF-8.
                dos.write(command.getBytes());
                dos.writeBytes("\n");
                dos.flush();
            }

            // exit ends the shell so that waitFor can return; otherwise the shell keeps waiting
            // for more input.
            dos.writeBytes("exit\n");
            dos.flush();

            // With isNeedResultMsg false, both messages stay null rather than empty.
            if (isNeedResultMsg) {
                result_msg = new StringBuilder();
                error_msg = new StringBuilder();

                // 获取返回结果
                bReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                eReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));

                // The error output is read on its own thread while the output is read here, so the
                // shell never waits on a full pipe.
                final BufferedReader errors = eReader;
                final StringBuilder errorText = error_msg;
                Thread errorReader = new Thread(() -> {
                    try {
                        String errorLine;
                        while ((errorLine = errors.readLine()) != null) {
                            errorText.append(errorLine);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                errorReader.start();
                String line;
                // Lines are appended without separators, so multi-line output comes back joined,
                // e.g. "a\nb" gives "ab".
                while ((line = bReader.readLine()) != null) {
                    result_msg.append(line);
                }
                errorReader.join();
            }

            // The result is the shell's exit status, which after a bare exit is the status of the
            // last command run. It is waited for after the output is read.
            result = process.waitFor();
        } catch (Exception e) {
            // On failure, result keeps its last value (-1 if waitFor was not reached), and the
            // messages may be partial or null.
            e.printStackTrace();
        } finally {
            // Streams are closed and the process is destroyed on every path, including after an
            // exception.
            CloseUtils.closeIO(dos, bReader, eReader);
            if (process != null) {
                process.destroy();
            }
        }

        //将结果转换成string
        return new CommandResult(result, result_msg == null ? null : result_msg.toString(), error_msg == null ? null : error_msg.toString());
    }

    /**
     * 返回结果
     */
    public static class CommandResult {
        //结果码
        public int result;
        //成功消息（需要成功信息的时候使用，阻塞时使用isNeedResultMsg判断，防止anr）
        public String successMsg;
        //错误信息（需要error信息的时候使用）
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
